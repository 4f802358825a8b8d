/*
 * Empty interface with no members, giving this package a referable type.
 */
package de.braretix.onx.security.trusteddevice.integration.persistence.mapper;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface TrustedDevicePersistenceScanMarker {
}
