/*
 * Server event recording one person's role change within one entity, keeping both the new and the
 * previous role sets so a consumer can compare them. It extends AbstractImmutableEqualsObject and
 * passes the same four values to that superclass constructor before storing them in its own final
 * fields. toString lists the ids and both role sets for logging.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An {@link ServerEvent event} send whenever a {@link EntityMemberRole} of an {@link PersonId} was changed.
 */
@ParametersAreNonnullByDefault
public class EntityMemberRolesChangedEvent extends AbstractImmutableEqualsObject implements ServerEvent {

  private final EntityId _entityId;
  private final PersonId _personId;
  private final ImmutableSet<EntityMemberRole> _newRoles;
  private final ImmutableSet<EntityMemberRole> _oldRoles;

  /**
   * Parameter order is person before entity and new roles before old roles. The two role sets
   * share a type, so swapping them compiles silently.
   */
  public EntityMemberRolesChangedEvent(final PersonId personId, final EntityId entityId,
                                       final ImmutableSet<EntityMemberRole> newRoles,
                                       final ImmutableSet<EntityMemberRole> oldRoles) {
    // All four values go to the superclass before the fields are set. A field added later would
    // also have to be added to this call for the superclass to receive it.
    super(personId, entityId, newRoles, oldRoles);
    _personId = personId;
    _entityId = entityId;
    _newRoles = newRoles;
    _oldRoles = oldRoles;
  }

  @Nonnull
  public EntityId getEntityId() {
    return _entityId;
  }

  @Nonnull
  public PersonId getPersonId() {
    return _personId;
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
   * Prints old roles before new roles, unlike the constructor order, in Guava's form
   * EntityMemberRolesChangedEvent{entityId=..., personId=..., oldRoles=[...], newRoles=[...]}.
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("entityId", _entityId)
        .add("personId", _personId)
        .add("oldRoles", _oldRoles)
        .add("newRoles", _newRoles)
        .toString();
  }
}
