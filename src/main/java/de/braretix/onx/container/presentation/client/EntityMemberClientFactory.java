/*
 * Declares the single accessor through which client code reaches the asynchronous entity member
 * service.
 */
package de.braretix.onx.container.presentation.client;

import de.braretix.onx.container.presentation.shared.EntityMemberRemoteServiceAsync;

import javax.annotation.Nonnull;

/**
 * Services around the members of entities.
 */
public interface EntityMemberClientFactory {

    @Nonnull
    EntityMemberRemoteServiceAsync clientService();
}
