/*
 * Server event recording a change to one person's roles in one entity. It keeps both the new and
 * the old role set. isAdmin and isCoAdmin are derived through EntityMemberRoles from the new set
 * alone, so a receiver must compare getOldRoles with getNewRoles to tell a promotion from a
 * demotion.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * This event is reported if an entity admin is changed.
 */
@ParametersAreNonnullByDefault
public class EntityAdminChangedEvent implements ServerEvent {

    private final EntityId _entityId;

    private final PersonId _personId;

    @Nonnull
    private final ImmutableSet<EntityMemberRole> _newRoles;

    /**
     * Kept alongside the new roles so receivers can see what the person held before the change.
     */
    @Nonnull
    private final ImmutableSet<EntityMemberRole> _oldRoles;

    public EntityAdminChangedEvent(@Nonnull final EntityId entityId, @Nonnull final PersonId personId,
                                   @Nonnull final ImmutableSet<EntityMemberRole> newRoles,
                                   @Nonnull final ImmutableSet<EntityMemberRole> oldRoles) {
        _entityId = entityId;
        _personId = personId;
        _newRoles = newRoles;
        _oldRoles = oldRoles;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    /**
     * Returns id of the person whose roles were changed.
     * 
     * @return The id of the person.
     */
    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }

    /**
     * Evaluates only the new roles. A person who held admin in the old roles and lost it yields
     * false here, with nothing in this method showing the loss.
     */
    public boolean isAdmin() {
        return EntityMemberRoles.isAdmin(_newRoles);
    }

    /**
     * Like isAdmin, this reads only _newRoles.
     */
    public boolean isCoAdmin() {
        return EntityMemberRoles.isCoAdmin(_newRoles);
    }

    @Nonnull
    public ImmutableSet<EntityMemberRole> getNewRoles() {
        return _newRoles;
    }

    @Nonnull
    public ImmutableSet<EntityMemberRole> getOldRoles() {
        return _oldRoles;
    }

    /**
     * Lists all four fields, including both role sets, so a logged event shows the full before and
     * after state.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("entityId", _entityId)
                .add("personId", _personId)
                .add("newRoles", _newRoles)
                .add("oldRoles", _oldRoles)
                .toString();
    }

}
