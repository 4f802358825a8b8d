// Stand-in for the maker's JWT filter library (not served by any registry): the two token
// formats, HMAC signed plaintext and signed-then-encrypted.
package de.braretix.jwtfilter.generator;

import de.braretix.jwtfilter.keys.KeyAlgorithms;
import de.braretix.jwtfilter.keys.PublicKeyCache;
import de.braretix.jwtfilter.keys.SecretKeyCache;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.jose4j.jwe.JsonWebEncryption;
import org.jose4j.jws.JsonWebSignature;

public final class JwtGenerators {

    private JwtGenerators() {
        // No instances
    }

    /**
     * Tokens readable by anyone and signed with HS256 using the shared secret.
     */
    public static JwtGenerator createPlaintextSignedJwtGenerator(final SecretKeyCache keyCache) {
        return claimsBuilder -> {
            final JsonWebSignature jws = new JsonWebSignature();
            jws.setPayload(claimsBuilder.build().toJson());
            jws.setAlgorithmHeaderValue(KeyAlgorithms.HMAC_SIGNATURE);
            jws.setKey(keyCache.getKey());
            return jws.getCompactSerialization();
        };
    }

    /**
     * Nested tokens: the claims are signed with the private key, and the signed token is then
     * encrypted with the public key, so only holders of the key pair can read or forge them.
     */
    public static JwtGenerator createEncryptedJwtGenerator(final PublicKeyCache keyCache) {
        return claimsBuilder -> {
            final PrivateKey privateKey = keyCache.getPrivateKey();
            final PublicKey publicKey = keyCache.getPublicKey();

            final JsonWebSignature jws = new JsonWebSignature();
            jws.setPayload(claimsBuilder.build().toJson());
            jws.setAlgorithmHeaderValue(KeyAlgorithms.signatureAlgorithm(privateKey));
            jws.setKey(privateKey);

            final JsonWebEncryption jwe = new JsonWebEncryption();
            jwe.setPayload(jws.getCompactSerialization());
            jwe.setContentTypeHeaderValue("JWT");
            jwe.setAlgorithmHeaderValue(KeyAlgorithms.keyManagementAlgorithm(publicKey));
            jwe.setEncryptionMethodHeaderParameter(KeyAlgorithms.CONTENT_ENCRYPTION);
            jwe.setKey(publicKey);
            return jwe.getCompactSerialization();
        };
    }
}
