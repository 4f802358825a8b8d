package de.braretix.onx.container.business.events;

import de.braretix.onx.container.business.model.EntityVersion;

import javax.annotation.Nonnull;

/**
 * event for the creating action of an {@link EntityVersion event-version} by an user.
 */
public class EntityVersionCreatedEvent extends EntityVersionUpdateEvent {

  /**
   * Adds no state. Only the runtime type marks the version as newly created.
   */
  public EntityVersionCreatedEvent(@Nonnull final EntityVersion entityVersion) {
    super(entityVersion);
  }
}
