/*
 * Completes the external login in steps. The filter's token string is verified by the encrypted
 * JWT verifier with a subject required. The subject is parsed as a person id, that person is
 * loaded and turned into a JustConnectUser, and the account status is checked. The result is a
 * JustConnectUserAuthenticationToken holding that user and the token's tenantId claim. Token and
 * lookup failures end as InvalidTokenException, while status problems come from the checker.
 */
package de.braretix.onx.security.jwt;

import de.braretix.jwtfilter.keys.JwtKeyLoadingException;
import de.braretix.jwtfilter.verifier.JwtVerificationConstraintBuilder;
import de.braretix.jwtfilter.verifier.JwtVerifier;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.security.model.ExternalLoginAuthenticationToken;
import de.braretix.onx.security.model.JustConnectUser;
import de.braretix.onx.security.model.JustConnectUserAuthenticationToken;
import de.braretix.onx.security.service.JustAuthenticationProvider;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.authentication.AccountStatusUserDetailsChecker;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetailsChecker;
import org.springframework.security.oauth2.common.exceptions.InvalidTokenException;
import org.springframework.stereotype.Service;

/**
 * Authentication provider which is used to authenticate requests with an external
 * encrypted JWT token. The token is verified and the user id is taken from its
 * subject, which must be a long.
 */
@ParametersAreNonnullByDefault
@Service("externalLoginAuthenticationProvider")
public class ExternalLoginAuthenticationProvider implements JustAuthenticationProvider {

	private static final Logger LOG = LoggerFactory.getLogger(ExternalLoginAuthenticationProvider.class);

	/**
	 * Spring's AccountStatusUserDetailsChecker rejects locked, disabled or expired accounts and
	 * expired credentials by throwing the matching AccountStatusException.
	 */
	private final UserDetailsChecker _userDetailsChecker = new AccountStatusUserDetailsChecker();

	private final JwtVerifier _jwtVerifier;
	private final PersonReadDataService _personReadDataService;

	@Autowired
	public ExternalLoginAuthenticationProvider(
			@Qualifier("encryptedJwtVerifier") JwtVerifier jwtVerifier,
			PersonReadDataService personReadDataService) {
		_jwtVerifier = jwtVerifier;
		_personReadDataService = personReadDataService;
	}

	@Override
	public boolean supports(Class<?> authentication) {
		// Routes only ExternalLoginAuthenticationToken and its subclasses to this provider.
		return ExternalLoginAuthenticationToken.class.isAssignableFrom(authentication);
	}

	@Override
	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
		// Verification runs first, so an invalid token fails before any person lookup. A missing
		// tenantId claim leaves the resulting token with a null tenant.
		JwtClaims verifiedJwtClaims = getVerifiedJwtClaims(authentication);

		return new JustConnectUserAuthenticationToken(getJustConnectUser(verifiedJwtClaims),
				(String) verifiedJwtClaims.getClaimValue("tenantId"));
	}

	@Nonnull
	private JwtClaims getVerifiedJwtClaims(Authentication authentication) {
		try {
			// Requiring a subject makes tokens without a sub claim fail verification here.
			JwtVerificationConstraintBuilder verifcationConstraints = new JwtVerificationConstraintBuilder()
					.withRequireSubject();
			// The cast throws ClassCastException for any other token type. It is caught below
			// together with key-loading and JWT errors, and all three become
			// InvalidTokenException; the cause is logged but not attached.
			String token = ((ExternalLoginAuthenticationToken) authentication).getToken();
			JwtClaims claims = _jwtVerifier.verify(verifcationConstraints, token);
			LOG.debug("JWT token successfully verified");
			return claims;
		} catch (JwtKeyLoadingException | ClassCastException | InvalidJwtException ex) {
			LOG.error("Invalid JWT token ", ex);
			throw new InvalidTokenException("Invalid JWT token");
		}
	}

	@Nonnull
	private JustConnectUser getJustConnectUser(JwtClaims jwtClaims) {
		// Declared outside the try so that the NumberFormatException message can show the raw
		// subject.
		String subject = null;
		try {
			subject = jwtClaims.getSubject();
			// For example, subject "42" loads person 42, while "abc" or "4.2" fails to parse and
			// is reported as an invalid subject.
			PersonId personId = new PersonId(Long.parseLong(subject));
			DBPerson person = _personReadDataService.getPersonById(personId);
			// An unknown person id is rejected as an invalid token, not as a missing user.
			if (person == null) {
				throw new InvalidTokenException("Invalid JWT, no User for subject id " + personId);
			}
			JustConnectUser justConnectUser = SecurityUtils.getJustConnectUser(person);
			// The status check happens before the user is returned, so a token whose account fails
			// it never yields an authentication.
			_userDetailsChecker.check(justConnectUser);
			return justConnectUser;
		} catch (NumberFormatException e) {
			// subject is not a long
			throw new InvalidTokenException("Invalid subject in JWT token: " + subject + " - expected a long!", e);
		} catch (MalformedClaimException e) {
			throw new InvalidTokenException("Malformed JWT token", e);
		}
	}

}
