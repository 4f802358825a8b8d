package de.braretix.onx.container.business.events;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.model.EntityVersion;

import javax.annotation.Nonnull;

/**
 * event that gets send if an {@link PersonId admin} of an event has released a reviewer request and if an current
 * request for the poster of the {@link EntityVersion} is planned.
 *
 * @see EntityVersionReviewRequestEvent
 */
public class EntityVersionReleaseEvent extends EntityVersionUpdateEvent {

  private final PersonId _reviewerId;
  private final boolean _notifyAuthor;

  /**
   * Holds one reviewer. notifyAuthor is a separate flag, so a release can be recorded without
   * notifying the version's author.
   */
  public EntityVersionReleaseEvent(@Nonnull final EntityVersion version, @Nonnull final PersonId reviewerId,
                                   final boolean notifyAuthor) {
    super(version);
    _reviewerId = reviewerId;
    _notifyAuthor = notifyAuthor;
  }

  @Nonnull
  public PersonId getReviewerId() {
    return _reviewerId;
  }

  public boolean isNotifyAuthor() {
    return _notifyAuthor;
  }
}
