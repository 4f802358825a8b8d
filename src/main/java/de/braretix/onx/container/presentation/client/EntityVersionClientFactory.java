package de.braretix.onx.container.presentation.client;

import de.braretix.onx.container.presentation.shared.EntityVersionRemoteServiceAsync;

import javax.annotation.Nonnull;

/**
 * Services around the versions and reviews of entities.
 */
public interface EntityVersionClientFactory {

    @Nonnull
    EntityVersionRemoteServiceAsync controller();
}
