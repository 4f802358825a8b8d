package de.braretix.onx.container.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.business.model.EntityVersion;

import javax.annotation.Nonnull;

/**
 * event which gets send if the {@link EntityVersion author} of an accepted version has seen this acception.
 *
 * @see EntityVersionDeclinedNoticedByAuthorEvent
 */
public class EntityVersionAcceptedNoticedByAuthorEvent implements ServerEvent {

  /**
   * Implements ServerEvent directly, not EntityVersionUpdateEvent, so it is no instance of that
   * type. Its getter is named getVersion.
   */
  private final EntityVersion _entityVersion;

  public EntityVersionAcceptedNoticedByAuthorEvent(@Nonnull final EntityVersion entityVersion) {
    _entityVersion = entityVersion;
  }

  @Nonnull
  public EntityVersion getVersion() {
    return _entityVersion;
  }
}
