// Stand-in for the maker's JWT filter library (not served by any registry): holds the key pair
// for encrypted (and signed) JWTs.
package de.braretix.jwtfilter.keys;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;

/**
 * Reads the DER encoded keys (PKCS#8 private key, X.509 public key, RSA or EC) from their
 * providers on every use and parses them again only when the bytes have changed.
 */
public class PublicKeyCache {

    private static final String[] KEY_ALGORITHMS = {"RSA", "EC"};

    private final KeyMaterialProvider _privateKeyProvider;

    private final KeyMaterialProvider _publicKeyProvider;

    private byte @Nullable [] _privateKeyBytes;

    private @Nullable PrivateKey _privateKey;

    private byte @Nullable [] _publicKeyBytes;

    private @Nullable PublicKey _publicKey;

    public PublicKeyCache(final KeyMaterialProvider privateKeyProvider, final KeyMaterialProvider publicKeyProvider) {
        _privateKeyProvider = privateKeyProvider;
        _publicKeyProvider = publicKeyProvider;
    }

    public synchronized PrivateKey getPrivateKey() throws JwtKeyLoadingException {
        final byte[] keyBytes = load(_privateKeyProvider, "private");
        if (_privateKey == null || !Arrays.equals(keyBytes, _privateKeyBytes)) {
            _privateKey = parse(keyBytes, PKCS8EncodedKeySpec::new, "private", PrivateKey.class);
            _privateKeyBytes = keyBytes.clone();
        }
        return _privateKey;
    }

    public synchronized PublicKey getPublicKey() throws JwtKeyLoadingException {
        final byte[] keyBytes = load(_publicKeyProvider, "public");
        if (_publicKey == null || !Arrays.equals(keyBytes, _publicKeyBytes)) {
            _publicKey = parse(keyBytes, X509EncodedKeySpec::new, "public", PublicKey.class);
            _publicKeyBytes = keyBytes.clone();
        }
        return _publicKey;
    }

    private static byte[] load(final KeyMaterialProvider provider, final String kind) throws JwtKeyLoadingException {
        return provider.get()
                .filter(bytes -> bytes.length > 0)
                .orElseThrow(() -> new JwtKeyLoadingException("No JWT " + kind + " key configured"));
    }

    private static <K> K parse(final byte[] keyBytes, final Function<byte[], KeySpec> specFactory, final String kind,
            final Class<K> keyType) throws JwtKeyLoadingException {
        GeneralSecurityException lastError = null;
        for (final String algorithm : KEY_ALGORITHMS) {
            try {
                final KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
                final KeySpec spec = specFactory.apply(keyBytes);
                return keyType.cast(keyType == PrivateKey.class
                        ? keyFactory.generatePrivate(spec)
                        : keyFactory.generatePublic(spec));
            } catch (final GeneralSecurityException e) {
                lastError = e;
            }
        }
        throw new JwtKeyLoadingException("JWT " + kind + " key is neither an RSA nor an EC key", lastError);
    }
}
