package de.braretix.onx.container.presentation.client;

import de.braretix.onx.common.presentation.client.events.ClientEvent;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Fired after an entity was deleted or the role of the current user in it changed.
 */
@ParametersAreNonnullByDefault
public final class EntityDeletedOrMemberRoleChangedEvent implements ClientEvent {

    private final EntityId _entityId;
    private final boolean _entityDeleted;

    public EntityDeletedOrMemberRoleChangedEvent(final EntityId entityId, final boolean entityDeleted) {
        _entityId = entityId;
        _entityDeleted = entityDeleted;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    /**
     * @return true if the entity was deleted, false if only the member role changed
     */
    public boolean isEntityDeleted() {
        return _entityDeleted;
    }
}
