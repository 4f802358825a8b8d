package de.braretix.onx.container.presentation.client;

import de.braretix.onx.common.presentation.client.events.ClientEvent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Fired after the data of an entity was changed, so views showing the entity can reload it.
 */
@ParametersAreNonnullByDefault
public final class EntityChangedEvent implements ClientEvent {

    private final EntityId _entityId;
    private final EntityType _entityType;

    public EntityChangedEvent(final EntityId entityId, final EntityType entityType) {
        _entityId = entityId;
        _entityType = entityType;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    @Nonnull
    public EntityType getEntityType() {
        return _entityType;
    }
}
