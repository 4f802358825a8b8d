/*
 * Carries the version model of an entity as a client event. The model is set once at construction
 * and only read back through the getter.
 */
package de.braretix.onx.container.presentation.client;

import de.braretix.onx.common.presentation.client.events.ClientEvent;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Fired after a version of an entity was created or changed its state.
 */
@ParametersAreNonnullByDefault
public final class EntityVersionChangedEvent implements ClientEvent {

    private final EntityVersionClientModel _version;

    public EntityVersionChangedEvent(final EntityVersionClientModel version) {
        _version = version;
    }

    @Nonnull
    public EntityVersionClientModel getVersion() {
        return _version;
    }
}
