/*
 * A serializable persistence record of one OAuth client's registration, holding its id, secret,
 * scope, grant types, authorities, token lifetimes, auto-approved scopes and redirect URI as plain
 * strings and boxed integers. Values come in through the constructor or the setters and go out
 * unchanged through the getters, and the class neither validates nor parses them. Only toString
 * treats a field specially, masking the secret.
 */
package de.braretix.onx.security.oauth.integration.persistence.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DBOAuthClient implements Serializable {

    /**
     * Serialized instances can only be read back by a class whose serialVersionUID matches this
     * fixed value and whose fields are compatible.
     */
    private static final long serialVersionUID = 1L;

    private OAuthClientId _clientId;
    private String _clientSecret;
    private String _scope;
    private String _authorizedGrantTypes;
    private String _authorities;

    /**
     * The lifetimes are boxed Integers so that null can mean that no value was given; a primitive
     * int field would default to 0 instead.
     */
    private Integer _refreshTokenValiditySeconds;
    private Integer _accessTokenValiditySeconds;
    private String _autoApprovedScopes;
    /**
     * The constructor does not set this field, so it stays null until setRegisteredRedirectUri is
     * called.
     */
    private String _registeredRedirectUri;

    @Deprecated
    protected DBOAuthClient() {
        //nothing to do
    }

    /**
     * Stores each argument as given, with no null checks and no copying; the constructor parameter
     * autoApproveScopes fills _autoApprovedScopes.
     */
    public DBOAuthClient(OAuthClientId clientId, @Nullable String clientSecret, String scope, String authorizedGrantTypes, String authorities, @Nullable Integer refreshTokenValiditySeconds, @Nullable Integer accessTokenValiditySeconds, @Nullable String autoApproveScopes) {
        _clientId = clientId;
        _clientSecret = clientSecret;
        _scope = scope;
        _authorizedGrantTypes = authorizedGrantTypes;
        _authorities = authorities;

        _refreshTokenValiditySeconds = refreshTokenValiditySeconds;
        _accessTokenValiditySeconds = accessTokenValiditySeconds;
        _autoApprovedScopes = autoApproveScopes;
    }

    @Nonnull
    public OAuthClientId getClientId() {
        return _clientId;
    }

    public void setClientId(OAuthClientId clientId) {
        _clientId = clientId;
    }

    /**
     * Returns null when the client was stored without a secret, as the constructor and the setter
     * both allow.
     */
    @CheckForNull
    public String getClientSecret() {
        return _clientSecret;
    }

    public void setClientSecret(@Nullable String clientSecret) {
        _clientSecret = clientSecret;
    }

    @Nonnull
    public String getScope() {
        return _scope;
    }

    public void setScope(String scope) {
        _scope = scope;
    }

    @Nonnull
    public String getAuthorizedGrantTypes() {
        return _authorizedGrantTypes;
    }

    public void setAuthorizedGrantTypes(String authorizedGrantTypes) {
        _authorizedGrantTypes = authorizedGrantTypes;
    }

    @Nonnull
    public String getAuthorities() {
        return _authorities;
    }

    public void setAuthorities(String authorities) {
        _authorities = authorities;
    }

    @CheckForNull
    public Integer getRefreshTokenValiditySeconds() {
        return _refreshTokenValiditySeconds;
    }

    public void setRefreshTokenValiditySeconds(@Nullable Integer refreshTokenValiditySeconds) {
        _refreshTokenValiditySeconds = refreshTokenValiditySeconds;
    }

    @CheckForNull
    public Integer getAccessTokenValiditySeconds() {
        return _accessTokenValiditySeconds;
    }

    public void setAccessTokenValiditySeconds(@Nullable Integer accessTokenValiditySeconds) {
        _accessTokenValiditySeconds = accessTokenValiditySeconds;
    }

    @CheckForNull
    public String getAutoApprovedScopes() {
        return _autoApprovedScopes;
    }

    public void setAutoApprovedScopes(@Nullable String scopes) {
        _autoApprovedScopes = scopes;
    }

    @CheckForNull
    public String getRegisteredRedirectUri() {
        return _registeredRedirectUri;
    }

    public void setRegisteredRedirectUri(@Nullable String registeredRedirectUri) {
        _registeredRedirectUri = registeredRedirectUri;
    }

    @Override
    public String toString() {
        // The secret value itself is never printed: a blank secret appears as "no secret" and any
        // other secret as the fixed mask, so "s3cr3t" shows as "*******". Every other field is
        // printed as stored.
        return MoreObjects.toStringHelper(this)
                          .add("clientId", _clientId)
                          .add("clientSecret", StringUtil.isBlank(_clientSecret) ? "no secret" : "*******")
                          .add("scope", _scope)
                          .add("authorizedGrantTypes", _authorizedGrantTypes)
                          .add("authorities", _authorities)
                          .add("accessTokenValiditySeconds", _accessTokenValiditySeconds)
                          .add("refreshTokenValiditySeconds", _refreshTokenValiditySeconds)
                          .add("autoApproveScopes", _autoApprovedScopes)
                          .add("registeredRedirectUri", _registeredRedirectUri)
                          .toString();
    }

}
