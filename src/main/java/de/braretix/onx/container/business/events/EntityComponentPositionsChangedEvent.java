/*
 * Server event signalling that the component positions of one entity changed, carrying only that
 * entity's id.
 */
package de.braretix.onx.container.business.events;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityComponentPositionsChangedEvent implements ServerEvent {

    private final EntityId _entityId;

    public EntityComponentPositionsChangedEvent(final EntityId entityId) {
        _entityId = entityId;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

}
