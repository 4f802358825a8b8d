package de.braretix.onx.container.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

/**
 * An indicator to a {@link ServerEvent} handler that the entity recommendations for the referenced person need to
 * be updated.
 */
public class EntityRecommendationUpdateEvent implements ServerEvent {

  private final PersonId _personId;
  private final EntityId _entityId;

  /**
   * Person and entity have distinct id types, so the compiler catches a swapped order. Neither
   * argument is checked for null at runtime.
   */
  public EntityRecommendationUpdateEvent(@Nonnull final PersonId personId, @Nonnull final EntityId entityId) {
    _personId = personId;
    _entityId = entityId;
  }

  @Nonnull
  public PersonId getPersonId() {
    return _personId;
  }

  @Nonnull
  public EntityId getEntityId() {
    return _entityId;
  }
}
