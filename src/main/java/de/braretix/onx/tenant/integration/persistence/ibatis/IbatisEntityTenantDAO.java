/*
 * Implements the entity-tenant operations by running named statements through one iBATIS statement
 * builder created for the "EntityTenant" group. There are three: a full scan that hands each row's
 * tenant id and name to a callback, a lookup of the entity id for one tenant, and a delete by
 * entity id.
 */
package de.braretix.onx.tenant.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.integration.persistence.EntityTenantDAO;

import java.util.function.BiConsumer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class IbatisEntityTenantDAO implements EntityTenantDAO {

  private final IbatisStatementBuilder _statementBuilder;

  @Autowired
  public IbatisEntityTenantDAO(final StatementBuilderFactory statementBuilderFactory) {
    _statementBuilder = statementBuilderFactory.ibatisStatementBuilder("EntityTenant");
  }

  /**
   * The tenantId and name columns of each result row become the two callback arguments, in that
   * order.
   */
  @Override
  public int forAllEntityTenants(final BiConsumer<TenantId, String> tenantConsumer) {
    return _statementBuilder
        .select("forAllEntityTenants")
        .noParam()
        .executeWithBiConsumer("tenantId", "name", tenantConsumer);
  }

  /**
   * Returns the single value the statement yields. The interface allows null when the tenant has
   * no entity.
   */
  @Override
  public EntityId getEntityIdForEntityTenant(final TenantId tenantId) {
    return _statementBuilder
        .select("selectEntityIdForTenant")
        .param(tenantId)
        .<EntityId>singleObject();
  }

  @Override
  public void delete(final EntityId entityId) {
    _statementBuilder.delete("deleteEntityTenant").param(entityId);
  }
}
