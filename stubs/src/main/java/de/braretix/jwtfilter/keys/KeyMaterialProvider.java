// Stand-in for the maker's JWT filter library (not served by any registry): the source of raw
// key bytes that the key caches read on every use.
package de.braretix.jwtfilter.keys;

import java.util.Optional;

/**
 * Supplies the current raw key bytes (DER for public and private keys, the plain secret for HMAC
 * keys); empty when no key is configured.
 */
@FunctionalInterface
public interface KeyMaterialProvider {

    Optional<byte[]> get();
}
