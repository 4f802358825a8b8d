// Stand-in for the maker's JWT filter library (not served by any registry): collects the claims
// of a token to be generated.
package de.braretix.jwtfilter.generator;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jose4j.jwt.JwtClaims;
import org.jspecify.annotations.Nullable;

/**
 * Mutable builder; every with-method changes this builder and returns it.
 */
public class JwtClaimsBuilder {

    private @Nullable String _subject;

    private @Nullable Long _lifetimeMinutes;

    private final Map<String, Object> _customClaims = new LinkedHashMap<>();

    /**
     * Lifetime in minutes from the moment the token is generated.
     */
    public JwtClaimsBuilder withLifetime(final long lifetimeMinutes) {
        _lifetimeMinutes = lifetimeMinutes;
        return this;
    }

    public JwtClaimsBuilder withSubject(final String subject) {
        _subject = subject;
        return this;
    }

    public JwtClaimsBuilder withCustomClaim(final String name, final Object value) {
        _customClaims.put(name, value);
        return this;
    }

    /**
     * Builds the claims with issued-at set to now and, when a lifetime was given, the expiration
     * that many minutes later.
     */
    public JwtClaims build() {
        final JwtClaims claims = new JwtClaims();
        claims.setIssuedAtToNow();
        if (_lifetimeMinutes != null) {
            claims.setExpirationTimeMinutesInTheFuture(_lifetimeMinutes);
        }
        if (_subject != null) {
            claims.setSubject(_subject);
        }
        _customClaims.forEach(claims::setClaim);
        return claims;
    }
}
