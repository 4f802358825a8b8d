package de.braretix.onx.security.model;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.jwtfilter.JwtClaimsHolder;

import java.time.Instant;

import org.jspecify.annotations.Nullable;
import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * An authentication token holding a {@link JustConnectUser}
 */
public class JustConnectUserAuthenticationToken extends AbstractAuthenticationToken
		implements JwtClaimsHolder {

	/**
	 * For serialization.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The user.
	 */
	private final @Nullable JustConnectUser _user;

	private final ImmutableMap<String, Object> _customJwtClaims;

	private final @Nullable Instant _expirationTime;

	/**
	 * Constructor.
	 *
	 * @param user    The authenticated user.
	 */
	public JustConnectUserAuthenticationToken(
			final @Nullable JustConnectUser user) {
		// Puts the tenant id into the claims only when there is a user with a non-empty tenant id.
		// Tenant "t1" gives {"tenantId": "t1"}, and a null user gives an empty map. No expiration
		// time is set.
		this(user, null, user != null && !Strings.isNullOrEmpty(user.getTenantId())
				? ImmutableMap.of("tenantId", user.getTenantId()) : ImmutableMap.of());
	}

	/**
	 * Constructor.
	 *
	 * @param user    	 The authenticated user.
	 * @param expirationTime The expiration time, may be null.
	 * @param customJwtClaims The custom JWT claims.
	 */
	public JustConnectUserAuthenticationToken(
			final @Nullable JustConnectUser user,
			final @Nullable Instant expirationTime,
			final ImmutableMap<String, Object> customJwtClaims) {
		// The superclass needs the authorities before the fields exist. A null user gets an empty
		// set.
		super(user != null ? user.getAuthorities() : ImmutableSet.of());
		_user = user;
		_expirationTime = expirationTime;
		_customJwtClaims = customJwtClaims;
	}

	@Override
	public @Nullable String getCredentials() {
		// This token never holds credentials.
		return null;
	}

	@Override
	public @Nullable JustConnectUser getPrincipal() {
		return _user;
	}

	public ImmutableMap<String, Object> getCustomJwtClaims() {
		return _customJwtClaims;
	}

	public String getSubject() {
		if (_user != null) {
			return _user.getProfileId();
		}
		// Returns an empty string rather than null when there is no user.
		return "";
	}
	
	public @Nullable String getTenantId() {
		// Null when the claim is absent. Throws ClassCastException if the claim is not a String.
		return (String) _customJwtClaims.get("tenantId");
	}

	@Override
	public boolean isAuthenticated() {
		// Overrides the stored flag, so setAuthenticated does not change the result. Authenticated
		// only when a user exists and all four account flags are true.
		return _user != null && 
				_user.isAccountNonExpired() &&
				_user.isAccountNonLocked() &&
				_user.isEnabled() &&
				_user.isCredentialsNonExpired();
	}

	/** 
	 * @return the expiration time or null if none is set
	 */
	public @Nullable Instant getExpirationTime() {
		return _expirationTime;
	}

}
