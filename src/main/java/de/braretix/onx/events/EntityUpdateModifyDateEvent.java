/*
 * Update event keyed by an entity id for a change of its modify date alone. `accept` sends it to
 * `visitEntityModifyDate`, so visitors can handle it more lightly than a full entity update.
 */
package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Only the modify date of an entity changed.
 */
@ParametersAreNonnullByDefault
public class EntityUpdateModifyDateEvent extends UpdateEvent<EntityId> {

    public EntityUpdateModifyDateEvent(final EntityId itemId) {
        super(itemId);
    }

    @Override
    public <T> T accept(final UpdateEventVisitor<T> visitor) {
        return visitor.visitEntityModifyDate(this);
    }

}
