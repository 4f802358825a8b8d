package de.braretix.onx.container.business.events;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.model.EntityVersion;

import javax.annotation.Nonnull;

/**
 * event that gets send if an {@link PersonId admin} of an event has created a new event, which was send to
 * {@link EntityVersionReviewRequestEvent#_reviewerId reviewers} for reviewing.
 */
public class EntityVersionReviewRequestEvent extends EntityVersionUpdateEvent {

  /**
   * Holds a single reviewer, so a request sent to several reviewers takes one event per reviewer.
   */
  private final PersonId _reviewerId;

  public EntityVersionReviewRequestEvent(@Nonnull final EntityVersion version, @Nonnull final PersonId reviewerId) {
    super(version);
    _reviewerId = reviewerId;
  }

  @Nonnull
  public PersonId getReviewerId() {
    return _reviewerId;
  }
}
