/*
 * Server event signalling that the reviewers assigned to an entity changed, optionally carrying
 * the reviewer set from before the change. The one-argument constructor leaves the old reviewers
 * null, which is why getOldReviewers is marked CheckForNull and callers must test for null before
 * use.
 */
package de.braretix.onx.container.business.events;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Event that is sent whenever the assigned reviewers of an event-series are changed.
 */
@ParametersAreNonnullByDefault
public class EntityReviewerChangedEvent implements ServerEvent {

  private final EntityId _entityId;
  private final ImmutableSet<PersonId> _oldReviewers;

  public EntityReviewerChangedEvent(final EntityId entityId, @Nullable final ImmutableSet<PersonId> oldReviewers) {
    _entityId = entityId;
    _oldReviewers = oldReviewers;
  }

  /**
   * Used when no previous reviewer set is supplied; getOldReviewers then returns null.
   */
  public EntityReviewerChangedEvent(final EntityId entityId) {
    this(entityId, null);
  }

  @Nonnull
  public EntityId getEntityId() {
    return _entityId;
  }

  @CheckForNull
  public ImmutableSet<PersonId> getOldReviewers() {
    return _oldReviewers;
  }
}
