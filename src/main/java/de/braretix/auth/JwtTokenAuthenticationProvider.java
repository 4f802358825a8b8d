/*
 * Turns a JwtAuthenticationToken into either a user authentication or a client authentication.
 * When a profile id is found in the token, the matching person is loaded, converted to a
 * JustConnectUser, passed through the UserDetailsChecker and wrapped with the token's expiry and
 * custom claims. Otherwise the tenantId and scope claims produce a ClientAuthenticationToken whose
 * authorities are the comma-separated scopes. Returning null leaves the token to other providers.
 */
package de.braretix.auth;

import de.braretix.jwtfilter.JwtAuthenticationToken;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonReadWriteDataService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.ClientAuthenticationToken;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.security.model.JustConnectUser;
import de.braretix.onx.security.model.JustConnectUserAuthenticationToken;
import de.braretix.onx.security.service.JustAuthenticationProvider;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetailsChecker;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service("jwtTokenAuthenticationProvider")
public class JwtTokenAuthenticationProvider implements JustAuthenticationProvider {

	@Autowired
	private PersonReadWriteDataService _personReadWriteDataService;

	@Autowired
	private UserDetailsChecker _userDetailsChecker;

	@Override
	public @Nullable Authentication authenticate(final Authentication authentication) throws AuthenticationException {

		// Any other Authentication type gets null, which under Spring Security's provider contract
		// means this provider does not handle it.
		if (!(authentication instanceof JwtAuthenticationToken authenticationToken)) {
			return null;
		}

		final ProfileId id = getProfileId(authenticationToken);
		if (id != null) {
			final DBPerson person = _personReadWriteDataService.getPersonById(id.asPersonId());
			// A profile id with no person in the database is an error, not a fallthrough to client
			// authentication.
			if (person == null) {
				throw new AuthenticationServiceException(
						"Got token for profile " + id + ", but could not load corresponding person from db");
			}
			final JustConnectUser justConnectUser = SecurityUtils.getJustConnectUser(person);
			// Runs the configured user checks, which may throw to reject the user, before any
			// token is issued.
			_userDetailsChecker.check(justConnectUser);
			return new JustConnectUserAuthenticationToken(justConnectUser, authenticationToken.getExpirationTime(),
					authenticationToken.getCustomJwtClaims());
		} else {
			// client authentication
			final Optional<TenantId> optionalTenantId =
					TenantId.parse((String) authenticationToken.getCustomJwtClaims().get("tenantId"));
			if (optionalTenantId.isPresent()) {
				final String scope = (String) authenticationToken.getCustomJwtClaims().get("scope");
				// Scope example: read,write becomes the authorities read and write; repeated
				// scopes collapse into one entry of the set.
				final Set<SimpleGrantedAuthority> authorities = StringUtils.commaDelimitedListToSet(scope).stream()
						.map(SimpleGrantedAuthority::new)
						.collect(Collectors.toSet());
				// The raw Collection cast lets the set of SimpleGrantedAuthority be passed where
				// the constructor's generic parameter type differs.
				return new ClientAuthenticationToken(optionalTenantId.get(), authenticationToken.getPrincipal(),
						(Collection) authorities);
			} else {
				// Neither a profile id nor a parsable tenant id was found, so this provider yields
				// no authentication.
				return null;
			}
		}
	}

	private @Nullable ProfileId getProfileId(final JwtAuthenticationToken authentication) {

		// The profileId claim takes precedence over the principal and is parsed without a format
		// check; a claim value that is not a String fails the cast with ClassCastException.
		final String profileIdString = (String) authentication.getCustomJwtClaims().get("profileId");

		if (profileIdString != null) {
			return ProfileId.parse(profileIdString);
		}

		final String principalString = authentication.getPrincipal();
		// matches requires the whole string to fit, so PROFILE,42 qualifies while PROFILE,42x or a
		// bare 42 does not.
		if (principalString != null && principalString.matches("PROFILE,\\d+")) {
			return ProfileId.parse(principalString);
		} else {
			return null;
		}
	}

	@Override
	public boolean supports(final Class<?> authentication) {

		return JwtAuthenticationToken.class.isAssignableFrom(authentication);
	}
}
