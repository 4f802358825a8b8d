/*
 * Provides two Spring beans for signed, unencrypted tokens: a verifier and a generator. Both share
 * one SecretKeyCache, built once in the constructor. The cache reads its key through the method
 * reference to getJWTSignatureKey, so both beans always use the same key source. Each bean has a
 * name so injection points can pick it with a qualifier.
 */
package de.braretix.onx.security.jwt;

import de.braretix.jwtfilter.generator.JwtGenerator;
import de.braretix.jwtfilter.generator.JwtGenerators;
import de.braretix.jwtfilter.keys.JwtKeyLoadingException;
import de.braretix.jwtfilter.keys.SecretKeyCache;
import de.braretix.jwtfilter.verifier.JwtVerifier;
import de.braretix.jwtfilter.verifier.JwtVerifiers;
import de.braretix.onx.zookeeper.JwtSigningKeyConfiguration;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ParametersAreNonnullByDefault
public class SignedJwtConfiguration {

    private final SecretKeyCache _keyCache;

    @Autowired
    public SignedJwtConfiguration(JwtSigningKeyConfiguration jwtSigningKeyConfiguration) throws JwtKeyLoadingException {
        // If building the cache throws JwtKeyLoadingException, creating this configuration fails,
        // and neither bean can be made.
        _keyCache = new SecretKeyCache(jwtSigningKeyConfiguration::getJWTSignatureKey);
    }

    @Bean(name = "signedJwtVerifier")
    @Nonnull
    public JwtVerifier signedJwtVerifier() {
        return JwtVerifiers.createSignedPlaintextTokenVerifier(_keyCache);
    }

    @Bean(name = "signedJwtGenerator")
    @Nonnull
    public JwtGenerator signedJwtGenerator() {
        return JwtGenerators.createPlaintextSignedJwtGenerator(_keyCache);
    }

}
