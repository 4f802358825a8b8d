package de.braretix.onx.events;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The parent of an entity changed, which changes the path and inherited settings of the entity and its children.
 */
@ParametersAreNonnullByDefault
public class EntityParentUpdateEvent extends UpdateEvent<EntityId> {

    /**
     * Creates an event per id; null ids give null, which the event collectors drop.
     */
    public static final Function<EntityId, EntityParentUpdateEvent> TO_ENTITY_PARENT_UPDATE_EVENT = new NullPermeableFunction<EntityId, EntityParentUpdateEvent>() {
        @Override
        protected EntityParentUpdateEvent applySafe(final EntityId input) {
            return new EntityParentUpdateEvent(input);
        }
    };

    public EntityParentUpdateEvent(final EntityId itemId) {
        super(itemId);
    }

    @Override
    public <T> T accept(final UpdateEventVisitor<T> visitor) {
        return visitor.visitEntityParent(this);
    }

}
