/*
 * Update event keyed by the id of the entity whose admins changed. `accept` sends it to the
 * visitor's `visitEntityAdmin`, so visitors handle it apart from member or data changes.
 */
package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The admins of an entity changed.
 */
@ParametersAreNonnullByDefault
public class EntityAdminUpdateEvent extends UpdateEvent<EntityId> {

    public EntityAdminUpdateEvent(final EntityId itemId) {
        super(itemId);
    }

    @Override
    public <T> T accept(final UpdateEventVisitor<T> visitor) {
        return visitor.visitEntityAdmin(this);
    }

}
