/*
 * Server event listing, in one Guava ImmutableSet, the entities whose participant count changed,
 * so a single event can cover several entities. A subclass narrows it to decreases.
 */
package de.braretix.onx.container.business.events;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

public class EntityParticipantCountChangedEvent implements ServerEvent {

  private final ImmutableSet<EntityId> _entities;

  public EntityParticipantCountChangedEvent(@Nonnull final ImmutableSet<EntityId> entities) {
    _entities = entities;
  }

  @Nonnull
  public ImmutableSet<EntityId> getEntities() {
    return _entities;
  }
}
