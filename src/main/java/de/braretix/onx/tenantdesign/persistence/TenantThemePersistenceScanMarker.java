package de.braretix.onx.tenantdesign.persistence;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Marker interface for scanning the mappers of this package, such as {@link TenantThemeMapper}.
 */
@ParametersAreNonnullByDefault
public interface TenantThemePersistenceScanMarker {
}
