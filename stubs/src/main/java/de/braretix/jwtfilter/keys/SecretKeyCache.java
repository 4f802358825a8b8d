// Stand-in for the maker's JWT filter library (not served by any registry): holds the shared
// HMAC secret for plaintext signed JWTs.
package de.braretix.jwtfilter.keys;

import java.util.Arrays;

import org.jose4j.keys.HmacKey;
import org.jspecify.annotations.Nullable;

/**
 * Reads the secret from its provider on every use and rebuilds the key only when the bytes have
 * changed, so a rotated secret takes effect without a new cache.
 */
public class SecretKeyCache {

    private final KeyMaterialProvider _keyProvider;

    private byte @Nullable [] _keyBytes;

    private @Nullable HmacKey _key;

    /**
     * The key is read on first use, so a key store that is still loading when this is built
     * (ZooKeeper) does not fail the start.
     */
    public SecretKeyCache(final KeyMaterialProvider keyProvider) throws JwtKeyLoadingException {
        _keyProvider = keyProvider;
    }

    public synchronized HmacKey getKey() throws JwtKeyLoadingException {
        final byte[] keyBytes = _keyProvider.get()
                .filter(bytes -> bytes.length > 0)
                .orElseThrow(() -> new JwtKeyLoadingException("No JWT signing key configured"));
        if (_key == null || !Arrays.equals(keyBytes, _keyBytes)) {
            _key = new HmacKey(keyBytes);
            _keyBytes = keyBytes.clone();
        }
        return _key;
    }
}
