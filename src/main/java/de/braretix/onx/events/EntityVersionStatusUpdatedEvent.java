/*
 * Marks an entity whose version status changed. accept routes it to
 * visitEntityVersionStatusUpdated, which the queue handler maps to ENTITY_VERSION_STATUS_UPDATED,
 * and equal events for one entity collapse in a set.
 */
package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The status of an entity version changed.
 */
@ParametersAreNonnullByDefault
public class EntityVersionStatusUpdatedEvent extends UpdateEvent<EntityId> {

    public EntityVersionStatusUpdatedEvent(final EntityId itemId) {
        super(itemId);
    }

    @Override
    public <T> T accept(final UpdateEventVisitor<T> visitor) {
        return visitor.visitEntityVersionStatusUpdated(this);
    }

}
