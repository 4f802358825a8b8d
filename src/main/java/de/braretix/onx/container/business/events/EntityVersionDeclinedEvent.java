package de.braretix.onx.container.business.events;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.model.EntityVersion;

import javax.annotation.Nonnull;

/**
 * event that indicates an {@link EntityVersion event-version} was declined by a reviewer.
 *
 * @see EntityVersionAcceptedEvent
 */
public class EntityVersionDeclinedEvent extends EntityVersionUpdateEvent {

  /**
   * The reviewer who declined the version, kept apart from its author. The version itself goes to
   * the superclass constructor.
   */
  private final PersonId _rejectorId;

  public EntityVersionDeclinedEvent(@Nonnull final EntityVersion entityVersion, @Nonnull final PersonId rejectorId) {
    super(entityVersion);
    _rejectorId = rejectorId;
  }

  @Nonnull
  public PersonId getRejectorId() {
    return _rejectorId;
  }
}
