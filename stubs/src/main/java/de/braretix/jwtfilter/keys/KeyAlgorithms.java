// Stand-in for the maker's JWT filter library (not served by any registry): picks the JOSE
// algorithms that fit the configured key pair, shared by generator and verifier.
package de.braretix.jwtfilter.keys;

import java.security.Key;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;

import org.jose4j.jwe.ContentEncryptionAlgorithmIdentifiers;
import org.jose4j.jwe.KeyManagementAlgorithmIdentifiers;
import org.jose4j.jws.AlgorithmIdentifiers;

/**
 * RSA keys sign with RS256 and wrap with RSA-OAEP-256; EC keys sign with the ES algorithm of
 * their curve and agree with ECDH-ES+A128KW. Content is always encrypted with A128CBC-HS256.
 */
public final class KeyAlgorithms {

    public static final String CONTENT_ENCRYPTION = ContentEncryptionAlgorithmIdentifiers.AES_128_CBC_HMAC_SHA_256;

    public static final String HMAC_SIGNATURE = AlgorithmIdentifiers.HMAC_SHA256;

    private KeyAlgorithms() {
        // No instances
    }

    public static String signatureAlgorithm(final Key key) throws JwtKeyLoadingException {
        if (key instanceof RSAKey) {
            return AlgorithmIdentifiers.RSA_USING_SHA256;
        }
        if (key instanceof ECKey ecKey) {
            return switch (ecKey.getParams().getCurve().getField().getFieldSize()) {
                case 256 -> AlgorithmIdentifiers.ECDSA_USING_P256_CURVE_AND_SHA256;
                case 384 -> AlgorithmIdentifiers.ECDSA_USING_P384_CURVE_AND_SHA384;
                case 521 -> AlgorithmIdentifiers.ECDSA_USING_P521_CURVE_AND_SHA512;
                default -> throw new JwtKeyLoadingException("Unsupported EC curve for JWT signing");
            };
        }
        throw new JwtKeyLoadingException("Unsupported JWT key type " + key.getAlgorithm());
    }

    public static String keyManagementAlgorithm(final Key key) throws JwtKeyLoadingException {
        if (key instanceof RSAKey) {
            return KeyManagementAlgorithmIdentifiers.RSA_OAEP_256;
        }
        if (key instanceof ECKey) {
            return KeyManagementAlgorithmIdentifiers.ECDH_ES_A128KW;
        }
        throw new JwtKeyLoadingException("Unsupported JWT key type " + key.getAlgorithm());
    }
}
