/*
 * Static helpers that read and write the Spring Security context of the current thread. The
 * reading methods inspect the Authentication's type, principal and details to derive a PersonId, a
 * JustConnectUser or a tenant id. When nothing matches they return null or an empty Optional; only
 * getNonnullUserId throws. The writing methods replace the context's Authentication: doManualLogin
 * builds a username/password token from a DBPerson, and loginToTenant rebuilds the current user's
 * token with a tenant string.
 */
package de.braretix.onx.security;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;

import de.braretix.jwtfilter.JwtAuthenticationToken;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.jwt.JwtService;
import de.braretix.onx.security.model.JustConnectUser;
import de.braretix.onx.security.model.JustConnectUserAuthenticationToken;

import java.util.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.provider.OAuth2Authentication;

@ParametersAreNonnullByDefault
public final class SecurityUtils {

	private SecurityUtils() {
		// utility classes have private constructor
	}

	@CheckForNull
	public static Authentication getAuthenticationOrNull() {
		return SecurityContextHolder.getContext().getAuthentication();
	}

	@CheckForNull
	public static PersonId getUserIdOrNull(@Nullable Authentication auth) {
		if (auth == null) {
			return null;
		}
		// A JWT token is checked first. The string form of its principal is parsed as a ProfileId
		// and converted to a PersonId, so the JustConnectUser lookups below are skipped for this
		// type.
		if (auth instanceof JwtAuthenticationToken) {
			final JwtAuthenticationToken token = (JwtAuthenticationToken) auth;
			return ProfileId.parseNonnull(token.getPrincipal().toString()).asPersonId();
		}
		// Other tokens may hold the user as principal or, as doManualLogin sets up, in details
		// with the email as principal. The principal is tried first.
		final Object principal = auth.getPrincipal();
		if (principal instanceof JustConnectUser) {
			return new PersonId(((JustConnectUser) principal).getId());
		}
		final Object details = auth.getDetails();
		if (details instanceof JustConnectUser) {
			return new PersonId(((JustConnectUser) details).getId());
		}
		return null;
	}

	@Nonnull
	public static Optional<TenantId> getTenantId() {
		Authentication auth = getAuthenticationOrNull();
		if (auth == null) {
			return Optional.empty();
		}
		if (auth instanceof OAuth2Authentication) {
			// Spring stores the OAuth JWT in this Oauth2Authentication and
			// the user from the JWT is the actual authentication, so we look into this, not into oauth2
			return parseTenantIdFromAuthentication(((OAuth2Authentication) auth).getUserAuthentication());
		}
		return parseTenantIdFromAuthentication(auth);
	}

	@Nonnull
	private static Optional<TenantId> parseTenantIdFromAuthentication(Authentication auth) {
		// Only JustConnectUserAuthenticationToken carries custom JWT claims, so any other token
		// type yields empty.
		if (auth instanceof JustConnectUserAuthenticationToken) {
			JustConnectUserAuthenticationToken token = (JustConnectUserAuthenticationToken) auth;
			// A missing tenantId claim gives empty. Otherwise the claim's string form is parsed,
			// and the Optional that parse returns is unwrapped by orElse.
			return Optional
				.ofNullable(token.getCustomJwtClaims()
					.get(JwtService.TENANT_ID_KEY))
				.map(Object::toString)
				.map(TenantId::parse)
				.orElse(Optional.empty());
		}
		return Optional.empty();
	}

	@CheckForNull
	public static JustConnectUser getJustConnectUser(@Nullable Authentication auth) {
		if (auth == null) {
			return null;
		}
		final Object principal = auth.getPrincipal();
		if (principal instanceof JustConnectUser) {
			return (JustConnectUser) principal;
		}
		final Object details = auth.getDetails();
		if (details instanceof JustConnectUser) {
			return (JustConnectUser) details;
		}
		return null;
	}

	@Nonnull
	public static JustConnectUser getJustConnectUser(DBPerson dbPerson) {
		// Maps account state onto the user. A null password hash becomes an empty string, the
		// blocked and deleted flags are negated, and isActive is passed in two positions.
		return new JustConnectUser(
			dbPerson.getId().getId(),
			dbPerson.getEmail(),
			Strings.nullToEmpty(dbPerson.getPasswordHash()),
			dbPerson.isActive(),
			!dbPerson.isBlocked(),
			!dbPerson.isDeleted(),
			dbPerson.isActive()
		);
	}

	@CheckForNull
	public static PersonId getUserIdOrNull() {
		return getUserIdOrNull(getAuthenticationOrNull());
	}

	/**
	 * True exactly when getUserIdOrNull finds a user. An authenticated token of an unrecognised
	 * type therefore counts as not logged in.
	 */
	public static boolean isAuthenticatedUser() {
		return getUserIdOrNull() != null;
	}

	@Nonnull
	public static PersonId getNonnullUserId() throws NotLoggedInException {
		// Same lookup as getUserIdOrNull, but a missing user becomes NotLoggedInException for
		// callers that require a login.
		final PersonId userId = getUserIdOrNull();
		if (userId == null) {
			throw new NotLoggedInException();
		}
		return userId;
	}

	@Nonnull
	public static PersonId getUserId(JustConnectUser justConnectUser) {
		return new PersonId(justConnectUser.getId());
	}

	@VisibleForTesting
	public static void doManualLogin(Authentication authentication) {
		SecurityContextHolder.getContext().setAuthentication(authentication);
	}

	/**
	 * Keeps the current user but installs a JustConnectUserAuthenticationToken that carries the
	 * tenant id as a string. The user is taken from the current authentication's principal or
	 * details; if neither holds a JustConnectUser, null is passed to the new token.
	 */
	public static void loginToTenant(TenantId tenantId) {
		SecurityContext context = SecurityContextHolder.getContext();
		Authentication auth = context.getAuthentication();
		JustConnectUser justConnectUser = getJustConnectUser(auth);
		context.setAuthentication(new JustConnectUserAuthenticationToken(
			justConnectUser, tenantId.asString()));
	}

	@VisibleForTesting
	public static void doManualLogin(@Nullable DBPerson dbPerson) {
		// A null person logs out by clearing the whole context for this thread.
		if (dbPerson == null) {
			SecurityContextHolder.clearContext();
		} else {
			final JustConnectUser justConnectUser =
				getJustConnectUser(dbPerson);
			// The email is the principal and the JustConnectUser goes into details, so
			// getUserIdOrNull and getJustConnectUser find the user through the details branch.
			// JwtCookieManagerImpl gives this token type its own path when building a JWT.
			final UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken(
				dbPerson.getEmail(),
				justConnectUser.getPassword(),
				justConnectUser.getAuthorities()
			);
			token.setDetails(justConnectUser);
			doManualLogin(token);
		}
	}
}
