package de.braretix.onx.container.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.business.model.EntityVersion;

import javax.annotation.Nonnull;

/**
 * event which gets send if the {@link EntityVersion author} of an declined version has seen this denial.
 *
 * @see EntityVersionAcceptedNoticedByAuthorEvent
 */
public class EntityVersionDeclinedNoticedByAuthorEvent implements ServerEvent {

  /**
   * Like its accepted counterpart, this implements ServerEvent directly and is no
   * EntityVersionUpdateEvent. It keeps the whole version object.
   */
  private final EntityVersion _entityVersion;

  public EntityVersionDeclinedNoticedByAuthorEvent(@Nonnull final EntityVersion entityVersion) {
    _entityVersion = entityVersion;
  }

  @Nonnull
  public EntityVersion getVersion() {
    return _entityVersion;
  }
}
