/*
 * Turns an ExternalLoginAuthenticationToken into a JustConnectUserAuthenticationToken. The token
 * is first decrypted and verified with the "encryptedJwtVerifier" bean, requiring a subject claim.
 * That subject is then parsed as a numeric person id, the person is loaded and mapped to a
 * JustConnectUser, and the account status checks are run. Token and subject problems surface as
 * IllegalArgumentException, while account status failures come from the user details checker.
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
import org.springframework.stereotype.Service;

/**
 * Provider, which handles the verification of logins with encrypted JWT
 * tokens.
 */
@Service("externalLoginAuthenticationProvider")
public class ExternalLoginAuthenticationProvider implements JustAuthenticationProvider {

    private static final Logger LOG = LoggerFactory.getLogger(ExternalLoginAuthenticationProvider.class);

    /**
     * AccountStatusUserDetailsChecker throws when the user is locked, disabled, expired or has
     * expired credentials; these exceptions pass through authenticate unchanged.
     */
    private final UserDetailsChecker _userDetailsChecker;
    private final JwtVerifier _jwtVerifier;
    private final PersonReadDataService _personReadDataService;

    /**
     * Initializes the provider.
     *
     * @param jwtVerifier
     *            for encrypted JWTs
     * @param personReadDataService
     *            to look up the person of the JWT subject
     */
    @Autowired
    public ExternalLoginAuthenticationProvider(@Qualifier("encryptedJwtVerifier") final JwtVerifier jwtVerifier,
            final PersonReadDataService personReadDataService) {
        _userDetailsChecker = new AccountStatusUserDetailsChecker();
        _jwtVerifier = jwtVerifier;
        _personReadDataService = personReadDataService;
    }

    @Override
    public boolean supports(final Class<?> authentication) {
        // The authentication manager consults this before calling authenticate, so normally only
        // ExternalLoginAuthenticationToken instances arrive there and the cast in
        // getVerifiedJwtClaims succeeds.
        return ExternalLoginAuthenticationToken.class.isAssignableFrom(authentication);
    }

    @Override
    public Authentication authenticate(final Authentication authentication) throws AuthenticationException {

        // Verification runs before any database lookup, so a token that fails decryption or
        // validation never reaches the person service.
        final var jwtClaims = getVerifiedJwtClaims(authentication);
        return new JustConnectUserAuthenticationToken(getJustConnectUser(jwtClaims));
    }

    private JwtClaims getVerifiedJwtClaims(final Authentication authentication) {
        try {
            // The only constraint added here is that a subject must be present; getJustConnectUser
            // relies on the subject holding the person id.
            final JwtVerificationConstraintBuilder verificationConstraints = new JwtVerificationConstraintBuilder() //
                    .withRequireSubject();
            final String token = ((ExternalLoginAuthenticationToken) authentication).getToken();
            final JwtClaims claims = _jwtVerifier.verify(verificationConstraints, token);
            LOG.debug("JWT token successfully verified");
            return claims;
        } catch (JwtKeyLoadingException | ClassCastException | InvalidJwtException ex) {
            LOG.error("Invalid JWT token ", ex);
            throw new IllegalArgumentException("Invalid JWT token");
        }
    }

    private JustConnectUser getJustConnectUser(final JwtClaims jwtClaims) {
        // Declared outside the try so the NumberFormatException message can include the raw
        // subject; it stays null if getSubject itself fails.
        String subject = null;
        try {
            subject = jwtClaims.getSubject();
            // For example, subject "42" becomes PersonId(42), while "abc" or a null subject makes
            // parseLong throw NumberFormatException, which is rethrown below with the subject in
            // the message.
            final PersonId personId = new PersonId(Long.parseLong(subject));
            final DBPerson person = _personReadDataService.getPersonById(personId);
            if (person == null) {
                throw new IllegalArgumentException("Invalid JWT, no User for subject id " + personId);
            }
            final JustConnectUser justConnectUser = SecurityUtils.getJustConnectUser(person);
            // Runs after the person lookup, so a valid token for a locked or disabled account is
            // still refused.
            _userDetailsChecker.check(justConnectUser);
            return justConnectUser;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid subject in JWT token: " + subject + " - expected a long!", e);
        } catch (MalformedClaimException e) {
            throw new IllegalArgumentException("Malformed JWT token", e);
        }
    }

}
