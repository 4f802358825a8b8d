package de.braretix.onx.container.business.events;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.model.EntityVersion;

import javax.annotation.Nonnull;

/**
 * Event that is sent when an {@link EntityVersion} was accepted by an authorized user.
 *
 * <p>See also {@link EntityVersionAcceptedNoticedByAuthorEvent}. It is emitted if the author has seen that their
 * event has been accepted.</p>
 *
 * @see EntityVersionDeclinedEvent
 */
public class EntityVersionAcceptedEvent extends EntityVersionUpdateEvent {

  /**
   * The person who accepted the version, not its author. The version itself goes to the superclass
   * constructor.
   */
  private final PersonId _reviewerId;

  public EntityVersionAcceptedEvent(@Nonnull final EntityVersion entityVersion, @Nonnull final PersonId reviewerId) {
    super(entityVersion);
    _reviewerId = reviewerId;
  }

  @Nonnull
  public PersonId getReviewerId() {
    return _reviewerId;
  }

}
