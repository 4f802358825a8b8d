/*
 * Version update event for publishing. It adds the set of reviewers to the version kept by the
 * shared update-event superclass.
 */
package de.braretix.onx.container.business.events;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.model.EntityVersion;

import javax.annotation.Nonnull;

/**
 * event for the publish action of an {@link EntityVersion event-version}.
 */
public class EntityVersionPublishedEvent extends EntityVersionUpdateEvent {

  /**
   * Stored as passed. The constructor does not inspect the set, so an empty set is kept as is.
   */
  private final ImmutableSet<PersonId> _reviewers;

  public EntityVersionPublishedEvent(@Nonnull final EntityVersion entityVersion,
                                     @Nonnull final ImmutableSet<PersonId> reviewers) {
    super(entityVersion);
    _reviewers = reviewers;
  }

  @Nonnull
  public ImmutableSet<PersonId> getReviewers() {
    return _reviewers;
  }
}
