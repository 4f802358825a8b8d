/*
 * Wraps a JustConnectUser as a Spring Security authentication that also supplies JWT data through
 * JwtClaimsHolder: a subject taken from the user's profile id, an optional expiration time and a
 * map of custom claims. The two shorter constructors build a claim map holding only "tenantId",
 * taken from the user or from the argument, or an empty map when that tenant is null or empty, and
 * both pass a null expiration to the full constructor. Whether the token counts as authenticated
 * is worked out from the user's status flags on each call, and the token never exposes
 * credentials.
 */
package de.braretix.onx.security.model;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.jwtfilter.JwtClaimsHolder;

import java.time.Instant;

import org.jspecify.annotations.Nullable;
import org.springframework.security.authentication.AbstractAuthenticationToken;

public class JustConnectUserAuthenticationToken extends AbstractAuthenticationToken implements JwtClaimsHolder {

    private static final long serialVersionUID = 1L;

    private final @Nullable JustConnectUser _user;

    private final ImmutableMap<String, Object> _customJwtClaims;

    private final @Nullable Instant _expirationTime;

    public JustConnectUserAuthenticationToken(final @Nullable JustConnectUser user) {
        // A null user or one whose tenant is null or empty gives an empty map; a user with tenant
        // "a" gives {tenantId=a}.
        this(
            user,
            null,
            user != null && !Strings.isNullOrEmpty(user.getTenantId()) ? ImmutableMap.of("tenantId", user.getTenantId()) : ImmutableMap.of()
        );
    }

    /**
     * Binds the token to the given tenant instead of the user's own one; no claim for a null or
     * empty tenant.
     */
    public JustConnectUserAuthenticationToken(final @Nullable JustConnectUser user, final @Nullable String tenantId) {
        this(
            user,
            null,
            !Strings.isNullOrEmpty(tenantId) ? ImmutableMap.of("tenantId", tenantId) : ImmutableMap.of()
        );
    }

    public JustConnectUserAuthenticationToken(
        final @Nullable JustConnectUser user,
        final @Nullable Instant expirationTime,
        final ImmutableMap<String, Object> customJwtClaims
    ) {
        // Authorities come from the user; a null user gets an empty set, so the token then grants
        // nothing.
        super(user != null ? user.getAuthorities() : ImmutableSet.of());
        _user = user;
        _expirationTime = expirationTime;
        _customJwtClaims = customJwtClaims;
    }

    @Override
    public @Nullable String getCredentials() {
        // Always null, so the user's password is never handed out through this token.
        return null;
    }

    @Override
    public @Nullable JustConnectUser getPrincipal() {
        return _user;
    }

    @Override
    public ImmutableMap<String, Object> getCustomJwtClaims() {
        return _customJwtClaims;
    }

    @Override
    public String getSubject() {
        if (_user != null) {
            return _user.getProfileId();
        }
        // With no user the subject is the empty string rather than null.
        return "";
    }

    public @Nullable String getTenantId() {
        // Returns null when the map has no tenantId claim; callers of the three-argument
        // constructor must put a String under that key, or this cast throws ClassCastException.
        return (String) _customJwtClaims.get("tenantId");
    }

    @Override
    public boolean isAuthenticated() {
        // Computed on each call from the four user flags, so any flag set through setAuthenticated
        // is ignored and a null user is never authenticated.
        return (_user != null) &&
               _user.isAccountNonExpired() &&
               _user.isAccountNonLocked() &&
               _user.isEnabled() &&
               _user.isCredentialsNonExpired();
    }

    @Override
    public @Nullable Instant getExpirationTime() {
        return _expirationTime;
    }

}
