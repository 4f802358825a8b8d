/*
 * Declares persistence operations for OAuth tokens. They store an access token with an optional
 * refresh token, look tokens up by access token, refresh token or person, change expiry times, and
 * delete tokens by access token, by client, or once expired. The lookups return immutable maps
 * keyed by the requested id type. The person lookup returns a list multimap, which can hold
 * several tokens under one person id.
 */
package de.braretix.onx.security.oauth.integration.persistence;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.security.oauth.business.server.model.OAuthAccessTokenId;
import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;
import de.braretix.onx.security.oauth.business.server.model.OAuthRefreshTokenId;
import de.braretix.onx.security.oauth.integration.persistence.model.DBOAuthToken;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public interface OAuthTokenDAO {

    /**
     * The access token, its expiry, the client, scope and grant type are required. The refresh
     * token, its expiry and personId may each be null, independently of one another.
     */
    int createToken (
            final OAuthAccessTokenId accessToken, final DateTime accessTokenExpiry,
            @Nullable final OAuthRefreshTokenId refreshToken, @Nullable final DateTime refreshTokenExpiry,
            final OAuthClientId clientId,
            final String scope, final String grantType, @Nullable final PersonId personId);
    
    int deleteToken (final Set<OAuthAccessTokenId> accessTokenIds);
    
    int deleteTokenByClientIds (final Set<OAuthClientId> clientIds);
    
    @Nonnull
    ImmutableMap<OAuthAccessTokenId, DBOAuthToken> getTokensByAccessTokenId (Set<OAuthAccessTokenId> accessTokenIds);
    
    @Nonnull
    ImmutableMap<OAuthRefreshTokenId, DBOAuthToken> getTokensByRefreshTokenId (Set<OAuthRefreshTokenId> refreshTokenIds);
    
    @Nonnull
    ImmutableListMultimap<PersonId, DBOAuthToken> getTokensByPersonId (Set<PersonId> personIds);
    
    /**
     * Returns nothing, so callers cannot learn how many tokens were removed or whether the delete
     * failed.
     */
    void deleteExpiredAccessTokens (final DateTime now);
    
    /**
     * All three arguments must be non-null. Both expiry times of the one access token are written
     * in a single update.
     */
    int updateTokenExpiry (@Nonnull final OAuthAccessTokenId accessTokenId, @Nonnull final DateTime accessTokenExpiry, @Nonnull final DateTime refreshTokenExpiry);

}
