/*
 * Marks an entity whose version was archived. The queue handler maps it to ENTITY_ARCHIVED, and
 * like every UpdateEvent it equals another event only if both have the same class and the same id.
 */
package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A version of an entity was archived.
 */
@ParametersAreNonnullByDefault
public class EntityVersionArchivedUpdateEvent extends UpdateEvent<EntityId> {

    public EntityVersionArchivedUpdateEvent(final EntityId itemId) {
        super(itemId);
    }

    @Override
    public <T> T accept(final UpdateEventVisitor<T> visitor) {
        return visitor.visitEntityVersionArchived(this);
    }

}
