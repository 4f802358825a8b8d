/*
 * Marks an entity whose visibilities changed, keyed by EntityId. accept routes it to
 * visitEntityVisibilities, which the queue handler maps to ENTITY_VISIBILITIES_UPDATED.
 */
package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The visibilities (privacy settings) of an entity changed.
 */
@ParametersAreNonnullByDefault
public class EntityVisibilitiesUpdateEvent extends UpdateEvent<EntityId> {

    public EntityVisibilitiesUpdateEvent(final EntityId itemId) {
        super(itemId);
    }

    @Override
    public <T> T accept(final UpdateEventVisitor<T> visitor) {
        return visitor.visitEntityVisibilities(this);
    }

}
