package de.braretix.onx.integration.business;

import java.net.URL;

import javax.annotation.Nonnull;

/**
 * Holds credentials per external system; a later call for the same protocol, port and host
 * replaces earlier credentials.
 */
public interface ExternalSystemAuthenticator {

    /**
     * Add credentials for a External System.
     * Existing credentials will be overwritten.
     * Lookup is based on the baseUrl.
     * Note that username and password will be kept in memory in plain text.
     * @param externalSystemBaseUrl host with path like 'https://system.example/p/path'
     *                              protocol, port, host will be matched.
     */
    void addExternalSystemCredentials(@Nonnull URL externalSystemBaseUrl,
        @Nonnull String username,
        @Nonnull String password);
}
