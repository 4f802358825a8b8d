/*
 * Exposes a JWT public key and a JWT private key as raw bytes, either of which may be null.
 * Callers can register listeners that receive both keys together in one change callback.
 */
package de.braretix.onx.zookeeper;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface JwtKeyConfiguration {

    @ParametersAreNonnullByDefault
    public static interface JwtConfigurationListener {

        public void onChange(
            @CheckForNull
            byte[] jwtPublicKey,
            @CheckForNull
            byte[] jwtPrivateKey);
    }

    @CheckForNull
    public byte[] getPublicKey();

    @CheckForNull
    public byte[] getPrivateKey();

    public void addChangeListener(
        JwtConfigurationListener jwtConfigurationListener);
}
