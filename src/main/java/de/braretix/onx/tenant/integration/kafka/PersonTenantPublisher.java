package de.braretix.onx.tenant.integration.kafka;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Publish tenants the person is part of to kafka.
 */
@ParametersAreNonnullByDefault
public interface PersonTenantPublisher {

    /**
     * Send tenant info for a person.
     * @param personId ID of person
     * @param tenantIds set of tenants the person is a member of
     */
    void publishPersonTenants(PersonId personId, Set<TenantId> tenantIds);

    /**
     * Re-publish all person tenant info.
     * @param callback will be run to generate the tenant payload
     */
    void republish(Runnable callback);
}
