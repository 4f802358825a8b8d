// Stand-in for the maker's JWT filter library (not served by any registry): checks a token and
// hands back its claims.
package de.braretix.jwtfilter.verifier;

import de.braretix.jwtfilter.keys.JwtKeyLoadingException;

import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.consumer.InvalidJwtException;

public interface JwtVerifier {

    /**
     * Verifies signature (and decrypts where the format is encrypted), requires an unexpired
     * expiration time and applies the given constraints.
     *
     * @throws InvalidJwtException if the token is malformed, forged, expired or misses a required claim
     * @throws JwtKeyLoadingException if the key to check the token with cannot be loaded
     */
    JwtClaims verify(JwtVerificationConstraintBuilder constraints, String token)
            throws JwtKeyLoadingException, InvalidJwtException;
}
