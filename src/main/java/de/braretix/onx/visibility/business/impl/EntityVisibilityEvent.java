/*
 * Visibility event whose item is an entity: the entity id is kept next to the base class's event
 * types and ids, and getItemId returns it, so generic helpers such as toItemIdFunction yield
 * EntityIds.
 */
package de.braretix.onx.visibility.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.visibility.shared.model.db.ItemVisibilityEventId;
import de.braretix.onx.visibility.shared.server.model.VisibilityEventType;

import javax.annotation.Nonnull;

class EntityVisibilityEvent extends VisibilityEvent<EntityId> {

    private final EntityId _entityId;

    EntityVisibilityEvent(@Nonnull final ImmutableSet<VisibilityEventType> eventTypes,
            @Nonnull final ImmutableSet<ItemVisibilityEventId> eventIds, @Nonnull final EntityId entityId) {
        super(eventTypes, eventIds);
        _entityId = entityId;
    }

    @Nonnull
    EntityId getEntityId() {
        return _entityId;
    }

    @Override
    public String toString() {
        if (_entityId == null) {
            return "<empty>";
        }

        // Puts the entity id in front of the base description of event types and event id count.
        return "event for entity " + _entityId.getId() + " and " + super.toString();
    }

    @Override
    protected EntityId getItemId() {
        return _entityId;
    }
}
