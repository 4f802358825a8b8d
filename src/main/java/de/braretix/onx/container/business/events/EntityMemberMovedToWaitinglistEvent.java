/*
 * Server event naming the entity and the person whose membership was put on that entity's waiting
 * list. Both ids are stored by the constructor in final fields and returned as given.
 */
package de.braretix.onx.container.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Event that is sent whenever an {@link EntityMember} was moved to the waiting list.
 *
 * @see EntityMemberRemovedFromWaitinglistEvent
 */
@ParametersAreNonnullByDefault
public class EntityMemberMovedToWaitinglistEvent implements ServerEvent {

  private final EntityId _entityId;
  private final PersonId _personId;

  /**
   * The class-level annotation marks both parameters non-null, and the constructor only assigns
   * them.
   */
  public EntityMemberMovedToWaitinglistEvent(final EntityId entityId, final PersonId personId) {
    _entityId = entityId;
    _personId = personId;
  }

  @Nonnull
  public EntityId getEntityId() {
    return _entityId;
  }

  @Nonnull
  public PersonId getPersonId() {
    return _personId;
  }
}
