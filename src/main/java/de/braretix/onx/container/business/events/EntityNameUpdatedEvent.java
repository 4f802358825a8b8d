/*
 * Server event carrying an entity's id together with its name after the update and its type.
 * Listeners get all three without a lookup, and the constructor stores each value as given.
 */
package de.braretix.onx.container.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Event that is sent whenever the name of an {@link EntityBase} was modified.
 */
@ParametersAreNonnullByDefault
public class EntityNameUpdatedEvent implements ServerEvent {
  private final EntityId _entityId;
  private final String _entityName;
  private final EntityType _entityType;

  /**
   * The class-level annotation marks all three parameters non-null. getEntityName returns the very
   * string passed here.
   */
  public EntityNameUpdatedEvent(final EntityId entityId, final String entityName, final EntityType entityType) {
    _entityId = entityId;
    _entityName = entityName;
    _entityType = entityType;
  }

  @Nonnull
  public EntityId getEntityId() {
    return _entityId;
  }

  @Nonnull
  public String getEntityName() {
    return _entityName;
  }

  @Nonnull
  public EntityType getEntityType() {
    return _entityType;
  }
}
