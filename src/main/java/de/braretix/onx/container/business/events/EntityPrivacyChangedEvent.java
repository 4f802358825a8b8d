/*
 * Server event naming an entity and the set of privacy types changed on it. It carries which types
 * changed but not their new settings, which must be read elsewhere. The constructor stores both
 * values as passed.
 */
package de.braretix.onx.container.business.events;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An {@link ServerEvent event} that gets send when any changes to the {@link
 * de.braretix.onx.container.business.model.EntityPrivacy} of an {@link EntityBase} were made.
 */
@ParametersAreNonnullByDefault
public class EntityPrivacyChangedEvent implements ServerEvent {
  private final EntityId _entityId;
  /**
   * Change set as a Guava ImmutableSet, returned directly by the getter without risk of
   * modification.
   */
  private final ImmutableSet<DBPrivacyType> _changedPrivacies;

  public EntityPrivacyChangedEvent(final EntityId entityId, final ImmutableSet<DBPrivacyType> changedPrivacies) {
    _entityId = entityId;
    _changedPrivacies = changedPrivacies;
  }

  @Nonnull
  public EntityId getEntityId() {
    return _entityId;
  }

  @Nonnull
  public ImmutableSet<DBPrivacyType> getChangedPrivacies() {
    return _changedPrivacies;
  }
}
