/*
 * Declares storage for one mail design per tenant: lookup, insert-or-update and removal, all keyed
 * by the tenant's id.
 */
package de.braretix.onx.mail.integration.persistence;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mail.integration.persistence.model.DBMailDesign;

import java.util.Optional;

public interface MailDesignDAO {

    Optional<DBMailDesign> getByTenantId(TenantId tenantId);

    void save(DBMailDesign mailDesign);

    void deleteByTenantId(TenantId tenantId);
}
