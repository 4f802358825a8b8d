// Stand-in for the maker's JWT filter library (not served by any registry): verifiers for the two
// token formats the generators produce.
package de.braretix.jwtfilter.verifier;

import de.braretix.jwtfilter.keys.KeyAlgorithms;
import de.braretix.jwtfilter.keys.PublicKeyCache;
import de.braretix.jwtfilter.keys.SecretKeyCache;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.jose4j.jwa.AlgorithmConstraints;
import org.jose4j.jwa.AlgorithmConstraints.ConstraintType;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;

public final class JwtVerifiers {

    private static final int ALLOWED_CLOCK_SKEW_SECONDS = 30;

    private JwtVerifiers() {
        // No instances
    }

    /**
     * Verifies HS256 signed plaintext tokens with the shared secret.
     */
    public static JwtVerifier createSignedPlaintextTokenVerifier(final SecretKeyCache keyCache) {
        return (constraints, token) -> {
            final JwtConsumerBuilder consumerBuilder = baseConsumerBuilder()
                    .setVerificationKey(keyCache.getKey())
                    .setJwsAlgorithmConstraints(
                            new AlgorithmConstraints(ConstraintType.PERMIT, KeyAlgorithms.HMAC_SIGNATURE));
            constraints.applyTo(consumerBuilder);
            return consumerBuilder.build().processToClaims(token);
        };
    }

    /**
     * Decrypts tokens with the private key and verifies the nested signature with the public key.
     */
    public static JwtVerifier createEncryptedTokenVerifier(final PublicKeyCache keyCache) {
        return (constraints, token) -> {
            final PrivateKey privateKey = keyCache.getPrivateKey();
            final PublicKey publicKey = keyCache.getPublicKey();
            final JwtConsumerBuilder consumerBuilder = baseConsumerBuilder()
                    .setEnableRequireEncryption()
                    .setDecryptionKey(privateKey)
                    .setVerificationKey(publicKey)
                    .setJweAlgorithmConstraints(new AlgorithmConstraints(ConstraintType.PERMIT,
                            KeyAlgorithms.keyManagementAlgorithm(publicKey)))
                    .setJweContentEncryptionAlgorithmConstraints(
                            new AlgorithmConstraints(ConstraintType.PERMIT, KeyAlgorithms.CONTENT_ENCRYPTION))
                    .setJwsAlgorithmConstraints(new AlgorithmConstraints(ConstraintType.PERMIT,
                            KeyAlgorithms.signatureAlgorithm(privateKey)));
            constraints.applyTo(consumerBuilder);
            return consumerBuilder.build().processToClaims(token);
        };
    }

    private static JwtConsumerBuilder baseConsumerBuilder() {
        // No audience is issued by the generators, so the default audience check is skipped.
        return new JwtConsumerBuilder()
                .setRequireExpirationTime()
                .setAllowedClockSkewInSeconds(ALLOWED_CLOCK_SKEW_SECONDS)
                .setSkipDefaultAudienceValidation();
    }
}
