/*
 * Immutable record of an issued access token as the server keeps it, with the data needed to
 * rebuild Spring's OAuth form of the token. TO_ACCESS_TOKEN turns a record into a
 * DefaultOAuth2AccessToken, TO_ACCESS_TOKEN_ID extracts its key, and IsFromClientFilter selects
 * records by the issuing client. The refresh token, its expiry and the person are optional; the
 * other fields are expected to be non-null.
 */
package de.braretix.onx.security.oauth.business.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.security.oauth2.common.DefaultExpiringOAuth2RefreshToken;
import org.springframework.security.oauth2.common.DefaultOAuth2AccessToken;
import org.springframework.security.oauth2.common.OAuth2AccessToken;

/**
 * An issued access token with its optional refresh token, the client it was issued to, the
 * granted scope and the person it acts for (none for client-only grants).
 */
@ParametersAreNonnullByDefault
public class OAuthToken implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Extracts the access token value as a typed id, which is the key of the record.
     */
    public static final Function<OAuthToken, OAuthAccessTokenId> TO_ACCESS_TOKEN_ID =
            new NullPermeableFunction<OAuthToken, OAuthAccessTokenId>() {
        @Override
        protected OAuthAccessTokenId applySafe(final OAuthToken token) {
            return token.getAccessToken();
        }
    };

    /**
     * The token in the form the OAuth endpoints hand out: bearer type, expiry, scope and the
     * refresh token with its own expiry.
     */
    public static final Function<OAuthToken, OAuth2AccessToken> TO_ACCESS_TOKEN =
            new NullPermeableFunction<OAuthToken, OAuth2AccessToken>() {
        @Override
        protected OAuth2AccessToken applySafe(final OAuthToken token) {
            // The access token string becomes the token's value. The token type is not set here,
            // so the default of the library class applies.
            final DefaultOAuth2AccessToken result = new DefaultOAuth2AccessToken(token.getAccessToken().getId());
            // Converts the Joda DateTime into the java.util.Date that Spring's token class stores.
            result.setExpiration(token.getAccessTokenExpiry().toDate());
            result.setScope(token.getScope());
            final OAuthRefreshTokenId refreshToken = token.getRefreshToken();
            final DateTime refreshTokenExpiry = token.getRefreshTokenExpiry();
            // A refresh token is attached only when both its value and its expiry are present. A
            // value without an expiry, or an expiry without a value, yields an access token with
            // no refresh token.
            if (refreshToken != null && refreshTokenExpiry != null) {
                result.setRefreshToken(new DefaultExpiringOAuth2RefreshToken(refreshToken.getId(), refreshTokenExpiry.toDate()));
            }
            return result;
        }
    };

    /**
     * Keeps the tokens issued to one of the given clients.
     */
    public static final class IsFromClientFilter extends NullIsFalsePredicate<OAuthToken> {

        private final ImmutableSet<OAuthClientId> _clientIds;

        public IsFromClientFilter(final Set<OAuthClientId> clientIds) {
            // Copies the ids once, so later changes to the passed set do not affect the filter. A
            // null set or a null id throws here.
            _clientIds = ImmutableSet.copyOf(clientIds);
        }

        @Override
        protected boolean applySafe(final OAuthToken token) {
            // A token matches when its client id is in the set, so an empty set matches no token.
            return _clientIds.contains(token.getClientId());
        }
    }

    private final OAuthAccessTokenId _accessToken;
    private final DateTime _accessTokenExpiry;
    private final OAuthRefreshTokenId _refreshToken;
    private final DateTime _refreshTokenExpiry;
    private final OAuthClientId _clientId;
    private final ImmutableSet<String> _scope;
    private final String _grantType;
    private final PersonId _personId;

    /**
     * The constructor does not check that refreshToken and refreshTokenExpiry are given together;
     * see TO_ACCESS_TOKEN for what happens when only one of the pair is set.
     */
    public OAuthToken(
            final OAuthAccessTokenId accessToken,
            final DateTime accessTokenExpiry,
            @Nullable final OAuthRefreshTokenId refreshToken,
            @Nullable final DateTime refreshTokenExpiry,
            final OAuthClientId clientId,
            final Set<String> scope,
            final String grantType,
            @Nullable final PersonId personId) {
        _accessToken = accessToken;
        _accessTokenExpiry = accessTokenExpiry;
        _refreshToken = refreshToken;
        _refreshTokenExpiry = refreshTokenExpiry;
        _clientId = clientId;
        // The scope is the only argument that is copied, which keeps the record's set immutable;
        // the other arguments are stored as given. A null scope or a null scope element throws.
        _scope = ImmutableSet.copyOf(scope);
        _grantType = grantType;
        _personId = personId;
    }

    @Nonnull
    public OAuthAccessTokenId getAccessToken() {
        return _accessToken;
    }

    @Nonnull
    public DateTime getAccessTokenExpiry() {
        return _accessTokenExpiry;
    }

    @CheckForNull
    public OAuthRefreshTokenId getRefreshToken() {
        return _refreshToken;
    }

    @CheckForNull
    public DateTime getRefreshTokenExpiry() {
        return _refreshTokenExpiry;
    }

    @Nonnull
    public OAuthClientId getClientId() {
        return _clientId;
    }

    @Nonnull
    public ImmutableSet<String> getScope() {
        return _scope;
    }

    @Nonnull
    public String getGrantType() {
        return _grantType;
    }

    @CheckForNull
    public PersonId getPersonId() {
        return _personId;
    }

    @Override
    public String toString() {
        // The token values are credentials and stay out of logs.
        return MoreObjects.toStringHelper(this)
                .add("accessTokenExpiry", _accessTokenExpiry)
                .add("refreshTokenExpiry", _refreshTokenExpiry)
                .add("clientId", _clientId)
                .add("scope", _scope)
                .add("grantType", _grantType)
                .add("personId", _personId)
                .toString();
    }
}
