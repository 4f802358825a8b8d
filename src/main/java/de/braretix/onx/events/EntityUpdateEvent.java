package de.braretix.onx.events;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The data of an entity changed.
 */
@ParametersAreNonnullByDefault
public class EntityUpdateEvent extends UpdateEvent<EntityId> {

    /**
     * Creates an event per id; null ids give null, which the event collectors drop.
     */
    public static final Function<EntityId, EntityUpdateEvent> FROM_ENTITY_ID = new NullPermeableFunction<EntityId, EntityUpdateEvent>() {
        @Override
        protected EntityUpdateEvent applySafe(final EntityId input) {
            return new EntityUpdateEvent(input);
        }
    };

    public EntityUpdateEvent(final EntityId itemId) {
        super(itemId);
    }

    @Override
    public <T> T accept(final UpdateEventVisitor<T> visitor) {
        return visitor.visitEntity(this);
    }

}
