package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The name of an entity changed, which changes the path of all its children.
 */
@ParametersAreNonnullByDefault
public class EntityNameUpdateEvent extends UpdateEvent<EntityId> {

    public EntityNameUpdateEvent(final EntityId itemId) {
        super(itemId);
    }

    @Override
    public <T> T accept(final UpdateEventVisitor<T> visitor) {
        return visitor.visitEntityName(this);
    }

}
