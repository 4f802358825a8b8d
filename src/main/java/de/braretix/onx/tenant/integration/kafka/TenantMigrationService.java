package de.braretix.onx.tenant.integration.kafka;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Migrates tenants from toro to on<x> via kafka.
 */
@ParametersAreNonnullByDefault
public interface TenantMigrationService {
    /**
     * Migrate tenants from toro to on<x> via kafka.
     */
    void migrateTenants();
}
