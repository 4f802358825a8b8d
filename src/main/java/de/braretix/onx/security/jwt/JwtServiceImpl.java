/*
 * Builds the claims for a login token (lifetime, subject, optional tenant id and the showroom
 * flag) and hands them to the "encryptedJwtGenerator" bean for encryption. Key loading and library
 * failures are wrapped in the unchecked JwtConfigurationException, which callers such as
 * JwtCookieManagerImpl let propagate.
 */
package de.braretix.onx.security.jwt;

import de.braretix.jwtfilter.generator.JwtClaimsBuilder;
import de.braretix.jwtfilter.generator.JwtGenerator;
import de.braretix.jwtfilter.keys.JwtKeyLoadingException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import org.jose4j.lang.JoseException;
import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class JwtServiceImpl implements JwtService {

    private final JwtGenerator _jwtGenerator;

    public JwtServiceImpl(@Qualifier("encryptedJwtGenerator") final JwtGenerator jwtGenerator) {
        _jwtGenerator = jwtGenerator;
    }

    @Override
    public String createLoginJWT(final PersonId personId, final @Nullable TenantId tenantId, final int lifetime) {
        final JwtClaimsBuilder claimsBuilder = new JwtClaimsBuilder() //
                .withLifetime(lifetime) //
                .withSubject(personId.asProfileId().asString());
        // With a null tenant the claim is omitted altogether rather than set to an empty value.
        if (tenantId != null) {
            claimsBuilder //
                    .withCustomClaim(TENANT_ID_KEY, tenantId.asString());
        }
        // The showroom claim is always added, as the string "true" rather than a boolean.
        claimsBuilder //
                .withCustomClaim(SHOWROOM_CLAIM, "true");
        try {
            return _jwtGenerator.generateJWT(claimsBuilder);
        } catch (JoseException | JwtKeyLoadingException e) {
            throw new JwtConfigurationException(e);
        }
    }
}
