/*
 * Declares the persistence operations for OAuth client records: create one, list them all, update
 * one client's settings or its secret by id, and delete a set of clients by id. Parameters are
 * non-null unless marked @Nullable, per the package-level annotation on the interface.
 */
package de.braretix.onx.security.oauth.integration.persistence;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;
import de.braretix.onx.security.oauth.integration.persistence.model.DBOAuthClient;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface OAuthClientDAO {

    /**
     * The secret, both validity periods and redirectUris may be null. The ibatis implementation
     * returns 1 when the insert succeeds and 0 when it fails.
     */
    int createClient (
            final OAuthClientId clientId, @Nullable final String clientSecret,
            final String scope, final String authorizedGrantTypes, final String authorities,
            @Nullable final Integer accessTokenValiditySeconds, @Nullable final Integer refreshTokenValiditySeconds,
            @Nullable final String redirectUris);
    
    @Nonnull
    ImmutableList<DBOAuthClient> getAllClients ();
    
    /**
     * This method takes no secret parameter. The secret is changed only through
     * updateClientSecretById.
     */
    int updateClientById (
            final OAuthClientId clientId,
            final String scope, final String authorizedGrantTypes,
            final String authorities,
            @Nullable final Integer accessTokenValiditySeconds, @Nullable final Integer refreshTokenValiditySeconds,
            @Nullable final String redirectUris);
    
    int updateClientSecretById (
            final OAuthClientId clientId, @Nullable final String clientSecret);
    
    /**
     * Deletes every client whose id is in the set in a single call, and returns an int count.
     */
    int deleteClientsById (final Set<OAuthClientId> ids);
    
}
