/*
 * Issues and checks signed JWTs that carry a person's id as subject, used as trusted-device
 * tokens. issueToken puts the profile id into the subject and the lifetime in minutes into the
 * claims, then signs them. isTokenValidForUser verifies the token with a required subject, parses
 * the subject back into a person id, and accepts the token only when that id matches the profile
 * asked about. Failures in either method become false or an empty Optional rather than an
 * exception, and key-loading and issuing failures are logged.
 */
package de.braretix.onx.security.trusteddevice.business.impl;

import de.braretix.jwtfilter.generator.JwtClaimsBuilder;
import de.braretix.jwtfilter.generator.JwtGenerator;
import de.braretix.jwtfilter.keys.JwtKeyLoadingException;
import de.braretix.jwtfilter.verifier.JwtVerificationConstraintBuilder;
import de.braretix.jwtfilter.verifier.JwtVerifier;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.security.trusteddevice.business.TrustedDeviceTokenService;

import java.time.Duration;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.ParametersAreNonnullByDefault;

import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.MalformedClaimException;
import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.lang.JoseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class TrustedDeviceTokenServiceImpl implements TrustedDeviceTokenService
{
	private static final Logger LOG = LoggerFactory.getLogger(TrustedDeviceTokenServiceImpl.class);

	private final JwtVerifier _jwtVerifier;

	private final JwtGenerator _jwtGenerator;

	@Autowired
	public TrustedDeviceTokenServiceImpl(
		@Qualifier("signedJwtVerifier") final JwtVerifier jwtVerifier,
		@Qualifier("signedJwtGenerator") final JwtGenerator jwtGenerator)
	{
		_jwtVerifier = jwtVerifier;
		_jwtGenerator = jwtGenerator;
	}

	@Override
	public boolean isTokenValidForUser(final String trustedDeviceToken, final ProfileId profileId)
	{
		// Requiring a subject means a token without one fails verification and ends up as false.
		final JwtVerificationConstraintBuilder constraintBuilder = new JwtVerificationConstraintBuilder()
			.withRequireSubject();

		try
		{
			final JwtClaims claims = _jwtVerifier.verify(constraintBuilder, trustedDeviceToken);
			// If parse yields null, requireNonNull throws a NullPointerException, which the catch
			// below turns into false.
			final ProfileId tokenOwner = Objects.requireNonNull(PersonId.parse(claims.getSubject())).asProfileId();

			// issueToken writes profileId.toString() as the subject, and it is read back through
			// PersonId.parse, so the two formats must stay compatible or no token would ever
			// match.
			if (!profileId.equals(tokenOwner))
			{
				return false;
			}

			return true;
		}
		catch (final JwtKeyLoadingException e)
		{
			// The key problem is logged but treated as an invalid token, so a locked account is
			// refused instead of the request failing.
			LOG.error("Could not load keys to verify trusted-device tokens. This should never happen...", e);
			return false;
		}
		catch (final InvalidJwtException | MalformedClaimException | NullPointerException e)
		{
			// Tokens that fail verification or whose subject cannot be read are rejected without
			// logging.
			return false;
		}
	}

	@Override
	public Optional<String> issueToken(final ProfileId profileId, final Duration lifetime)
	{
		try
		{
			// toMinutes truncates, so a lifetime under a minute becomes 0; the default 30-day
			// cookie duration becomes 43200 minutes.
			final JwtClaimsBuilder claimsBuilder = new JwtClaimsBuilder().withSubject(profileId.toString())
				.withLifetime(lifetime.toMinutes());
			return Optional.of(_jwtGenerator.generateJWT(claimsBuilder));
		}
		catch (final JwtKeyLoadingException | JoseException e)
		{
			LOG.error("Failed to create JWT for device cookie:", e);
			// The empty result makes the cookie manager skip writing the cookie.
			return Optional.empty();
		}
	}

}
