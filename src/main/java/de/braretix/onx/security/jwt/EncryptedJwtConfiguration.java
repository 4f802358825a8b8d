package de.braretix.onx.security.jwt;

import de.braretix.jwtfilter.generator.JwtGenerator;
import de.braretix.jwtfilter.generator.JwtGenerators;
import de.braretix.jwtfilter.keys.PublicKeyCache;
import de.braretix.jwtfilter.verifier.JwtVerifier;
import de.braretix.jwtfilter.verifier.JwtVerifiers;
import de.braretix.onx.zookeeper.JwtKeyConfiguration;

import jakarta.annotation.Nullable;

import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configuration for encrypted JWT processing.
 * <p>
 * The key pair is loaded from Zookeeper and kept up to date through a change
 * listener.
 * </p>
 */
@Configuration
public class EncryptedJwtConfiguration {

    private static final Logger LOG = LoggerFactory.getLogger(EncryptedJwtConfiguration.class);

    private static final Duration JWT_KEY_INIT_TIMEOUT = Duration.ofSeconds(30);

    /**
     * Counted down by the first key load. Later reloads call countDown on a latch already at zero,
     * which has no effect, so only the first load releases waiters.
     */
    private final CountDownLatch _initialKeysLoaded = new CountDownLatch(1);

    /**
     * Volatile because the change listener writes these while request threads read them through
     * the key cache suppliers.
     */
    private @Nullable volatile byte[] _publicKey;
    private @Nullable volatile byte[] _privateKey;

    public EncryptedJwtConfiguration(final JwtKeyConfiguration jwtKeyConfiguration) {
        LOG.info("Initializing JWT key configuration");
        jwtKeyConfiguration.addChangeListener((publicKey, privateKey) -> {
            _publicKey = publicKey;
            _privateKey = privateKey;
            _initialKeysLoaded.countDown();
            LOG.info("JWT key pair (re)loaded from Zookeeper");
        });
    }

    /**
     * Creates a public key cache that provides JWT keys.
     *
     * @return public key cache
     * @throws InterruptedException
     *             if waiting for the keys is interrupted
     */
    @Bean
    public PublicKeyCache publicKeyCache() throws InterruptedException {
        // Blocks bean creation for up to 30 seconds. On timeout the context fails to start rather
        // than serving requests with no key pair.
        if (!_initialKeysLoaded.await(JWT_KEY_INIT_TIMEOUT.toSeconds(), TimeUnit.SECONDS)) {
            throw new IllegalStateException(
                "Timed out waiting " + JWT_KEY_INIT_TIMEOUT + " for initial JWT key pair from Zookeeper");
        }
        // The suppliers read the fields on every call, so a reload from the listener takes effect
        // without rebuilding the cache. Either key may still be empty.
        return new PublicKeyCache(() -> Optional.ofNullable(_privateKey), () -> Optional.ofNullable(_publicKey));
    }

    /**
     * Creates a JWT verifier for encrypted JWTs.
     * <p>
     * The returned verifier uses the configured private/public key to validate
     * JWTs.
     * </p>
     *
     * @param keyCache
     *            public key cache that stores our private/public keys.
     * @return JWT verifier for encrypted JWT processing
     */
    @Bean("encryptedJwtVerifier")
    public JwtVerifier provideJwtVerifier(final PublicKeyCache keyCache) {
        return JwtVerifiers.createEncryptedTokenVerifier(keyCache);
    }

    /**
     * Creates a JWT generator for encrypted JWTs.
     * <p>
     * The returned generator uses the configured private/public key to generate
     * JWTs.
     * </p>
     *
     * @param keyCache
     *            public key cache that stores our private/public keys.
     * @return JWT generator for encrypted JWT processing
     */
    @Bean("encryptedJwtGenerator")
    public JwtGenerator provideJwtGenerator(final PublicKeyCache keyCache) {
        return JwtGenerators.createEncryptedJwtGenerator(keyCache);
    }
}
