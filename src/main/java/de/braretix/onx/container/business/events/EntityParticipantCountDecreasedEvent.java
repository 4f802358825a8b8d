/*
 * Marks the count change as a decrease. It adds no state and hands the entity set to the parent,
 * so getEntities works the same way.
 */
package de.braretix.onx.container.business.events;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

public class EntityParticipantCountDecreasedEvent extends EntityParticipantCountChangedEvent {

  public EntityParticipantCountDecreasedEvent(@Nonnull final ImmutableSet<EntityId> entities) {
    super(entities);
  }
}
