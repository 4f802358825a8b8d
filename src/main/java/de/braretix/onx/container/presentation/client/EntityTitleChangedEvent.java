/*
 * Carries an accepted entity title together with the entity's type as a client event. Both values
 * are fixed at construction, and the getters only read them back.
 */
package de.braretix.onx.container.presentation.client;

import de.braretix.onx.common.presentation.client.events.ClientEvent;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Fired after the server accepted a new title for an entity.
 */
@ParametersAreNonnullByDefault
public final class EntityTitleChangedEvent implements ClientEvent {

    private final String _title;
    private final EntityType _entityType;

    public EntityTitleChangedEvent(final String title, final EntityType entityType) {
        _title = title;
        _entityType = entityType;
    }

    @Nonnull
    public String getTitle() {
        return _title;
    }

    @Nonnull
    public EntityType getEntityType() {
        return _entityType;
    }
}
