package de.braretix.onx.security.oauth.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.security.oauth.business.server.model.OAuthAccessTokenId;
import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;
import de.braretix.onx.security.oauth.business.server.model.OAuthRefreshTokenId;
import de.braretix.onx.security.oauth.business.server.model.OAuthToken;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * A Data service for accessing oauth tokens.
 */
@ParametersAreNonnullByDefault
public interface OAuthTokenWriteDataService {
    /**
     * Creates a new access token in the database.
     *
     * @param accessTokenId
     * @param accessTokenExpiration
     * @param refreshTokenId
     * @param refreshTokenExpiration
     * @param clientId
     * @param grantedScopes
     * @param grantType
     * @param userName
     *
     * @return
     */
    @CheckForNull
    OAuthToken createToken(OAuthAccessTokenId accessTokenId, DateTime accessTokenExpiration,
                             @Nullable OAuthRefreshTokenId refreshTokenId, @Nullable DateTime refreshTokenExpiration,
                             OAuthClientId clientId, Set<String> grantedScopes, String grantType,
                             @Nullable PersonId userName);

    /**
     * Removes a token with the given tokenid.
     * @param tokenId
     * @return
     */
    boolean removeTokenByAccessTokenId(OAuthAccessTokenId tokenId);

    /**
     * Removes all tokens with the given tokenids.
     * @param tokenIds
     * @return
     */
    boolean removeTokensByAccessTokenId(Set<OAuthAccessTokenId> tokenIds);

    /**
     * Removes all tokens with the given clientid.
     * @param forbiddenClientId
     * @return
     */
    boolean removeTokenByClientId(OAuthClientId forbiddenClientId);

    /**
     * Removes all tokens with the given clientid.
     * @param forbiddenClientId
     * @return
     */
    boolean removeTokenByClientId(Set<OAuthClientId> forbiddenClientId);

    /**
     * Deletes expired tokens from database. These are tokens with an accessTokenExpiration before the given
     * expiration.
     *
     * @param defaultClockHandler the source of the 'now'
     */
    void removeExpiredTokens(DateTime defaultClockHandler);

    /**
     * Marks a given token as expired by setting the expiration date to now.
     *
     * @param dbOauthToken
     * @param now
     * @return
     */
    boolean markTokenAsExpired(OAuthToken dbOauthToken, DateTime now);
}
