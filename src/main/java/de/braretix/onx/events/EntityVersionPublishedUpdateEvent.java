/*
 * Marks an entity whose version was published. accept routes it to the visitor's published-version
 * method, which the queue handler maps to ENTITY_VERSION_PUBLISHED.
 */
package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A version of an entity was published.
 */
@ParametersAreNonnullByDefault
public class EntityVersionPublishedUpdateEvent extends UpdateEvent<EntityId> {

    public EntityVersionPublishedUpdateEvent(final EntityId itemId) {
        super(itemId);
    }

    @Override
    public <T> T accept(final UpdateEventVisitor<T> visitor) {
        return visitor.visitEntityVersionPublished(this);
    }

}
