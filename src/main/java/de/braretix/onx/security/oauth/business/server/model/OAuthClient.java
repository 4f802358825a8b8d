/*
 * Immutable record of one registered OAuth client, which Spring Security OAuth reads through the
 * ClientDetails interface. The constructor copies each set into an ImmutableSet, so later changes
 * to the caller's sets have no effect, and the getters return those stored sets. Some answers are
 * derived rather than stored: a secret is required only when it is not blank, the client counts as
 * scoped only when its scope set is non-empty, and auto-approval honours a "true" entry. Resource
 * ids and additional information are always empty.
 */
package de.braretix.onx.security.oauth.business.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.oauth2.provider.ClientDetails;

/**
 * A registered OAuth client with its grants, scopes, token lifetimes and redirect addresses.
 */
@ParametersAreNonnullByDefault
public class OAuthClient implements ClientDetails {

    private static final long serialVersionUID = 1L;

    /**
     * Gives the typed id, unlike getClientId, which gives the raw string.
     */
    public static final Function<OAuthClient, OAuthClientId> TO_ID = new NullPermeableFunction<OAuthClient, OAuthClientId>() {
        @Override
        protected OAuthClientId applySafe(final OAuthClient client) {
            return client.getId();
        }
    };

    private final OAuthClientId _id;
    private final String _clientSecret;
    private final ImmutableSet<String> _scope;
    private final ImmutableSet<String> _authorizedGrantTypes;
    private final ImmutableSet<OAuthAuthority> _authorities;
    private final Integer _accessTokenValiditySeconds;
    private final Integer _refreshTokenValiditySeconds;
    private final ImmutableSet<String> _autoApprovedScopes;
    private final ImmutableSet<String> _registeredRedirectUris;

    /**
     * The secret and both validities may be null; a null validity leaves the default of the token
     * service in force.
     */
    public OAuthClient(
            final OAuthClientId id,
            @Nullable final String clientSecret,
            final Set<String> scope,
            final Set<String> authorizedGrantTypes,
            final Set<OAuthAuthority> authorities,
            @Nullable final Integer accessTokenValiditySeconds,
            @Nullable final Integer refreshTokenValiditySeconds,
            final Set<String> autoApprovedScopes,
            final Set<String> registeredRedirectUris) {
        _id = id;
        _clientSecret = clientSecret;
        // ImmutableSet.copyOf throws NullPointerException on a null set or on a null element, so
        // every set argument must be non-null and hold no nulls.
        _scope = ImmutableSet.copyOf(scope);
        _authorizedGrantTypes = ImmutableSet.copyOf(authorizedGrantTypes);
        _authorities = ImmutableSet.copyOf(authorities);
        _accessTokenValiditySeconds = accessTokenValiditySeconds;
        _refreshTokenValiditySeconds = refreshTokenValiditySeconds;
        _autoApprovedScopes = ImmutableSet.copyOf(autoApprovedScopes);
        _registeredRedirectUris = ImmutableSet.copyOf(registeredRedirectUris);
    }

    @Nonnull
    public OAuthClientId getId() {
        return _id;
    }

    @Override
    public String getClientId() {
        // The string inside the typed id, which is the form the ClientDetails interface asks for.
        return _id.getId();
    }

    /**
     * No resource restriction: the tokens of every client are good for all resources.
     */
    @Override
    public Set<String> getResourceIds() {
        return ImmutableSet.of();
    }

    @Override
    public boolean isSecretRequired() {
        // A null or blank secret, as judged by StringUtil.isBlank, means the client needs no
        // secret. The same test chooses the placeholder that toString prints.
        return !StringUtil.isBlank(_clientSecret);
    }

    @CheckForNull
    @Override
    public String getClientSecret() {
        return _clientSecret;
    }

    @Override
    public boolean isScoped() {
        // With scope {"read"} this is true; with an empty scope set it is false.
        return !_scope.isEmpty();
    }

    @Override
    public ImmutableSet<String> getScope() {
        return _scope;
    }

    @Override
    public ImmutableSet<String> getAuthorizedGrantTypes() {
        return _authorizedGrantTypes;
    }

    @Override
    public ImmutableSet<String> getRegisteredRedirectUri() {
        return _registeredRedirectUris;
    }

    @Override
    public Collection<GrantedAuthority> getAuthorities() {
        // Builds a new set on each call, widening the element type to GrantedAuthority as the
        // interface requires. getOAuthAuthorities returns the stored set without copying.
        return ImmutableSet.<GrantedAuthority>copyOf(_authorities);
    }

    @Nonnull
    public ImmutableSet<OAuthAuthority> getOAuthAuthorities() {
        return _authorities;
    }

    @CheckForNull
    @Override
    public Integer getAccessTokenValiditySeconds() {
        return _accessTokenValiditySeconds;
    }

    @CheckForNull
    @Override
    public Integer getRefreshTokenValiditySeconds() {
        return _refreshTokenValiditySeconds;
    }

    @Nonnull
    public ImmutableSet<String> getAutoApprovedScopes() {
        return _autoApprovedScopes;
    }

    /**
     * "true" among the auto-approved scopes approves every scope.
     */
    @Override
    public boolean isAutoApprove(final String scope) {
        // With auto-approved scopes {"true"}, isAutoApprove("write") is true. With {"read"}, only
        // "read" is auto-approved and "write" is not.
        return _autoApprovedScopes.contains("true") || _autoApprovedScopes.contains(scope);
    }

    @Override
    public Map<String, Object> getAdditionalInformation() {
        // Always an empty map, so no extra client details are exposed.
        return ImmutableMap.of();
    }

    @Override
    public String toString() {
        // The secret itself is never printed: a blank one shows as "no secret" and any other as a
        // fixed mask.
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("clientSecret", StringUtil.isBlank(_clientSecret) ? "no secret" : "*******")
                .add("scope", _scope)
                .add("authorizedGrantTypes", _authorizedGrantTypes)
                .add("authorities", _authorities)
                .add("accessTokenValiditySeconds", _accessTokenValiditySeconds)
                .add("refreshTokenValiditySeconds", _refreshTokenValiditySeconds)
                .add("autoApprovedScopes", _autoApprovedScopes)
                .add("registeredRedirectUris", _registeredRedirectUris)
                .toString();
    }
}
