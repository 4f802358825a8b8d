/*
 * Builds login JSON Web Tokens with the injected generator registered as "encryptedJwtGenerator".
 * Each token has the person id as subject and the given lifetime, plus a "tenantId" claim when a
 * tenant is supplied. Key-loading and JOSE failures are rethrown unchecked as
 * JwtConfigurationException.
 */
package de.braretix.onx.security.jwt;

import de.braretix.jwtfilter.generator.JwtClaimsBuilder;
import de.braretix.jwtfilter.generator.JwtGenerator;
import de.braretix.jwtfilter.keys.JwtKeyLoadingException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.jose4j.lang.JoseException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class JwtServiceImpl implements JwtService {

	private final JwtGenerator _jwtGenerator;

	public JwtServiceImpl(
			@Qualifier("encryptedJwtGenerator") JwtGenerator jwtGenerator) {
		_jwtGenerator = jwtGenerator;
	}

	@Override
	@Nonnull
	public String createLoginJWT(PersonId personId,
			@Nullable TenantId tenantId, int lifetime) {
		JwtClaimsBuilder claimsBuilder = new JwtClaimsBuilder()
				.withLifetime(lifetime).withSubject(personId.toString());
		// A null tenant leaves the claim out entirely rather than writing an empty value, so
		// tokens without a tenant carry only subject and lifetime.
		if (tenantId != null) {
			claimsBuilder.withCustomClaim("tenantId", tenantId.asString());
		}
		try {
			return _jwtGenerator.generateJWT(claimsBuilder);
		}
		catch (JoseException | JwtKeyLoadingException e) {
			// Both checked failures are wrapped, so callers of createLoginJWT never handle checked
			// exceptions.
			throw new JwtConfigurationException(e);
		}
	}

}
