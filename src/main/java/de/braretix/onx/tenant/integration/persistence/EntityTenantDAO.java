package de.braretix.onx.tenant.integration.persistence;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.function.BiConsumer;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityTenantDAO {

  /**
   * Returns the entity id for the given tenant, if any, returns null otherwise.
   *
   * @return the entity id for the given tenant, if any
   */
  @CheckForNull
  EntityId getEntityIdForEntityTenant(TenantId tenantId);

  /**
   * Hands each entity tenant to the consumer as its tenant id and name, and returns the count from
   * the query.
   */
  int forAllEntityTenants(BiConsumer<TenantId, String> tenantConsumer);

  void delete(EntityId entityId);
}
