package de.braretix.onx.container.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

/**
 * An {@link ServerEvent event} that is sent when an enity's limit of participants has been increased or
 * removed completely.
 */
public class EntityParticipantLimitIncreasedEvent implements ServerEvent {

  /**
   * Holds only the entity id and no limit value. The same event covers a raised limit and a
   * removed one, so handlers cannot tell them apart.
   */
  private final EntityId _entityId;

  /**
   * Creates a new {@link EntityParticipantLimitIncreasedEvent}.
   *
   * @param entityId
   *     the ID of the entity whose participant limit has been raised
   */
  public EntityParticipantLimitIncreasedEvent(@Nonnull final EntityId entityId) {
    _entityId = entityId;
  }

  @Nonnull
  public EntityId getEntityId() {
    return _entityId;
  }
}
