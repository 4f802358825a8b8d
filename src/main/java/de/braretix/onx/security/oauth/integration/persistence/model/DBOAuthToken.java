/*
 * A serializable persistence record of one issued OAuth token, holding the access token id and its
 * expiry, an optional refresh token and expiry, the client, the scope, the grant type and an
 * optional person. equals and hashCode compare all eight fields by value. The static
 * TO_ACCESS_TOKEN_ID function maps a token to its access-token id so that Guava transforms can
 * turn token collections into id collections. All fields are mutable through setters, so changing
 * one after a token is placed in a hash-based collection also changes its hash.
 */
package de.braretix.onx.security.oauth.integration.persistence.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.security.oauth.business.server.model.OAuthAccessTokenId;
import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;
import de.braretix.onx.security.oauth.business.server.model.OAuthRefreshTokenId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class DBOAuthToken implements Serializable {

    /**
     * The class supplies applySafe and leaves the handling of a null input to
     * NullPermeableFunction.
     */
    public static final Function<DBOAuthToken, OAuthAccessTokenId> TO_ACCESS_TOKEN_ID = new NullPermeableFunction<DBOAuthToken, OAuthAccessTokenId>() {
        @Override
        protected OAuthAccessTokenId applySafe(DBOAuthToken token) {
            // Returns the stored access-token id unchanged.
            return token.getAccessToken();
        }
    };

    private static final long serialVersionUID = 1L;

    /**
     * The access token and its expiry are the non-nullable core of the record, as the
     * constructor's parameter annotations declare.
     */
    private OAuthAccessTokenId _accessToken;
    private DateTime _accessTokenExpiry;

    /**
     * The refresh token and its expiry are each nullable on their own; the constructor does not
     * check that a refresh token comes with an expiry, or the other way round.
     */
    private OAuthRefreshTokenId _refreshToken;
    private DateTime _refreshTokenExpiry;

    private OAuthClientId _clientId;
    private String _scope;
    private String _grantType;

    private PersonId _personId;

    @Deprecated
    protected DBOAuthToken() {
        //default constructor
    }

    /**
     * Stores each argument as given, with no validation and no copying.
     */
    public DBOAuthToken(OAuthAccessTokenId accessToken, DateTime accessTokenExpiry, @Nullable OAuthRefreshTokenId refreshToken, @Nullable DateTime refreshTokenExpiry, OAuthClientId clientId, String scope, String grantType, @Nullable PersonId personId) {
        _accessToken = accessToken;
        _accessTokenExpiry = accessTokenExpiry;

        _refreshToken = refreshToken;
        _refreshTokenExpiry = refreshTokenExpiry;

        _clientId = clientId;
        _scope = scope;
        _grantType = grantType;

        _personId = personId;
    }

    @Nonnull
    public OAuthAccessTokenId getAccessToken() {
        return _accessToken;
    }

    public void setAccessToken(OAuthAccessTokenId accessToken) {
        _accessToken = accessToken;
    }

    @Nonnull
    public DateTime getAccessTokenExpiry() {
        return _accessTokenExpiry;
    }

    public void setAccessTokenExpiry(DateTime accessTokenExpiry) {
        _accessTokenExpiry = accessTokenExpiry;
    }

    @CheckForNull
    public OAuthRefreshTokenId getRefreshToken() {
        return _refreshToken;
    }

    public void setRefreshToken(@Nullable OAuthRefreshTokenId refreshToken) {
        _refreshToken = refreshToken;
    }

    @CheckForNull
    public DateTime getRefreshTokenExpiry() {
        return _refreshTokenExpiry;
    }

    public void setRefreshTokenExpiry(@Nullable DateTime refreshTokenExpiry) {
        _refreshTokenExpiry = refreshTokenExpiry;
    }

    @Nonnull
    public OAuthClientId getClientId() {
        return _clientId;
    }

    public void setClientId(OAuthClientId clientId) {
        _clientId = clientId;
    }

    @Nonnull
    public String getScope() {
        return _scope;
    }

    public void setScope(String scope) {
        _scope = scope;
    }

    @Nonnull
    public String getGrantType() {
        return _grantType;
    }

    public void setGrantType(String grantType) {
        _grantType = grantType;
    }

    @CheckForNull
    public PersonId getPersonId() {
        return _personId;
    }

    public void setPersonId(@Nullable PersonId personId) {
        _personId = personId;
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equalInstance compares, so equal tokens get equal
        // hashes; a field added to only one of the two methods would break that.
        return Objects.hashCode(_accessToken, _accessTokenExpiry, _refreshToken, _refreshTokenExpiry, _clientId, _scope, _grantType, _personId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Because the check uses instanceof, a subclass instance can equal a plain DBOAuthToken
        // that has the same field values.
        if (obj == null || !(obj instanceof DBOAuthToken))
            return false;
        return equalInstance((DBOAuthToken)obj);
    }

    private boolean equalInstance(DBOAuthToken obj) {
        // Objects.equal counts two nulls as equal, so two tokens that both lack a refresh token
        // still match on those fields. Joda DateTime equality compares both the instant and the
        // chronology, so the same moment stored in two different time zones makes the tokens
        // unequal.
        return Objects.equal(_accessToken, obj._accessToken) &&
               Objects.equal(_accessTokenExpiry, obj._accessTokenExpiry) &&
               Objects.equal(_refreshToken, obj._refreshToken) &&
               Objects.equal(_refreshTokenExpiry, obj._refreshTokenExpiry) &&
               Objects.equal(_clientId, obj._clientId) &&
               Objects.equal(_scope, obj._scope) &&
               Objects.equal(_grantType, obj._grantType) &&
               Objects.equal(_personId, obj._personId);
    }

    @Override
    public String toString() {
        // Prints all eight fields as stored.
        return MoreObjects.toStringHelper(this)
                          .add("accessToken", _accessToken)
                          .add("accessTokenExpiry", _accessTokenExpiry)
                          .add("refreshToken", _refreshToken)
                          .add("refreshTokenExpiry", _refreshTokenExpiry)
                          .add("clientId", _clientId)
                          .add("scope", _scope)
                          .add("grantType", _grantType)
                          .add("personId", _personId)
                          .toString();
    }

}
