package de.braretix.onx.container.business.events;

import de.braretix.onx.container.business.model.EntityVersion;

import javax.annotation.Nonnull;

/**
 * Event for archiving a {@link EntityVersion version}. Those events are sent when a version of an event is archived.
 * This version can not be accepted anymore afterwards.
 */
public class EntityVersionArchivedEvent extends EntityVersionUpdateEvent {

  /**
   * Adds no state to EntityVersionUpdateEvent. Only the runtime type tells an archive apart.
   */
  public EntityVersionArchivedEvent(@Nonnull final EntityVersion entityVersion) {
    super(entityVersion);
  }
}
