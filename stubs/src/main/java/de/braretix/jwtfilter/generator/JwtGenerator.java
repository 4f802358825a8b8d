// Stand-in for the maker's JWT filter library (not served by any registry): turns claims into a
// compact serialized token.
package de.braretix.jwtfilter.generator;

import de.braretix.jwtfilter.keys.JwtKeyLoadingException;

import org.jose4j.lang.JoseException;

public interface JwtGenerator {

    String generateJWT(JwtClaimsBuilder claimsBuilder) throws JoseException, JwtKeyLoadingException;
}
