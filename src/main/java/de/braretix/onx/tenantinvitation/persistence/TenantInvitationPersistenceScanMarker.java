package de.braretix.onx.tenantinvitation.persistence;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * TenantInvitationPersistenceScanMarker is a marker interface that serves the persistence layer
 */
@ParametersAreNonnullByDefault
public interface TenantInvitationPersistenceScanMarker {
}
