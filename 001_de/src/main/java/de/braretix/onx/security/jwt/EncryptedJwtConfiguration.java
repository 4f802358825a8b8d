/*
 * Spring configuration that builds a single PublicKeyCache from the injected JwtKeyConfiguration.
 * It exposes an encrypted-token verifier bean and an encrypted-token generator bean, both built
 * over that shared cache. The cache is created in the @PostConstruct setup, after field injection,
 * and the bean methods read it from there.
 */
package de.braretix.onx.security.jwt;

import de.braretix.jwtfilter.generator.JwtGenerator;
import de.braretix.jwtfilter.generator.JwtGenerators;
import de.braretix.jwtfilter.keys.KeyMaterialProvider;
import de.braretix.jwtfilter.keys.PublicKeyCache;
import de.braretix.jwtfilter.verifier.JwtVerifier;
import de.braretix.jwtfilter.verifier.JwtVerifiers;
import de.braretix.onx.zookeeper.JwtKeyConfiguration;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ParametersAreNonnullByDefault
public class EncryptedJwtConfiguration {

    /**
     * Set once in setup and shared by both beans, so the verifier and the generator draw on the
     * same key material.
     */
    private PublicKeyCache _keyCache;

    @Autowired
    private JwtKeyConfiguration _jwtKeyConfiguration;

    @PostConstruct
    public void setup() {
        // The providers are lambdas that query the configuration each time the cache asks. A
        // missing key becomes an empty Optional instead of null.
        final KeyMaterialProvider privKeyProvider = () -> Optional.ofNullable(_jwtKeyConfiguration.getPrivateKey());
        final KeyMaterialProvider pubKeyProvider = () -> Optional.ofNullable(_jwtKeyConfiguration.getPublicKey());

        _keyCache = new PublicKeyCache(privKeyProvider, pubKeyProvider);
    }

    @Nonnull
    @Bean(name = "encryptedJwtVerifier")
    public JwtVerifier provideJwtVerifier() {
        return JwtVerifiers.createEncryptedTokenVerifier(_keyCache);
    }

    @Nonnull
    @Bean(name = "encryptedJwtGenerator")
    public JwtGenerator provideJwtGenerator() {
        return JwtGenerators.createEncryptedJwtGenerator(_keyCache);
    }
}
