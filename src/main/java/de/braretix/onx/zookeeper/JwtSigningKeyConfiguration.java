/*
 * Supplies the JWT signature key as raw bytes inside an Optional, which itself is never null.
 */
package de.braretix.onx.zookeeper;

import java.util.Optional;

import javax.annotation.Nonnull;

public interface JwtSigningKeyConfiguration {

    @Nonnull
    public Optional<byte[]> getJWTSignatureKey();
}
