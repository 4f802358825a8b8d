/*
 * Server event for a removed entity version. It keeps only the version id and the owning entity's
 * id, read once from the version handed to the constructor, rather than holding the version
 * object.
 */
package de.braretix.onx.container.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityVersionId;

import javax.annotation.Nonnull;

/**
 * An {@link ServerEvent event} indicating that an {@link EntityVersion} was deleted.
 *
 * @see EntityVersionCreatedEvent
 * @see EntityVersionPublishedEvent
 * @see EntityVersionUpdateEvent
 */
public class EntityVersionDeletedEvent implements ServerEvent {
  private final EntityVersionId _entityVersionId;
  private final EntityId _entityId;

  /**
   * The version must be non-null, since both ids are read from it at once. Later reassignments
   * inside that version object do not reach this event's fields.
   */
  public EntityVersionDeletedEvent(@Nonnull final EntityVersion version) {
    _entityVersionId = version.getId();
    _entityId = version.getEntityId();
  }

  @Nonnull
  public EntityId getEntityId() {
    return _entityId;
  }

  @Nonnull
  public EntityVersionId getEntityVersionId() {
    return _entityVersionId;
  }
}
