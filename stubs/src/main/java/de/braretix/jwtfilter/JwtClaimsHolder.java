// Stand-in for the maker's JWT filter library (not served by any registry): an authentication
// that carries the claims of the JWT it came from.
package de.braretix.jwtfilter;

import com.google.common.collect.ImmutableMap;

import java.time.Instant;

import org.jspecify.annotations.Nullable;

public interface JwtClaimsHolder {

    /**
     * The claims other than the registered ones (iss, sub, aud, exp, nbf, iat, jti).
     */
    ImmutableMap<String, Object> getCustomJwtClaims();

    String getSubject();

    @Nullable
    Instant getExpirationTime();
}
