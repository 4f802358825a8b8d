/*
 * Server event naming the entity and the person taken off its waiting list, together with the
 * roles that person holds afterwards. It pairs with the moved-to-waiting-list event, which carries
 * no roles, so this side is where consumers learn the resulting membership.
 */
package de.braretix.onx.container.business.events;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Event that is sent whenever an {@link EntityMember} was removed from the waiting list of their {@link
 * EntityBase}.
 *
 * @see EntityMemberMovedToWaitinglistEvent
 */
@ParametersAreNonnullByDefault
public class EntityMemberRemovedFromWaitinglistEvent implements ServerEvent {

  private final EntityId _entityId;
  private final PersonId _personId;
  /**
   * Roles held after leaving the waiting list. The set is a Guava ImmutableSet, so consumers
   * cannot change it through the getter, and returning the stored reference exposes nothing
   * mutable.
   */
  private final ImmutableSet<EntityMemberRole> _newMemberRoles;

  public EntityMemberRemovedFromWaitinglistEvent(final EntityId entityId, final PersonId personId,
                                                 final ImmutableSet<EntityMemberRole> newMemberRoles) {
    _entityId = entityId;
    _personId = personId;
    _newMemberRoles = newMemberRoles;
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
  public ImmutableSet<EntityMemberRole> getNewMemberRoles() {
    return _newMemberRoles;
  }
}
