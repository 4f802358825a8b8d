/*
 * Reads and writes tenant rows through an iBATIS statement builder created for the "Tenant" group.
 * Both upsert overloads end in the full one, which writes all columns and then reads the row back
 * through get, so callers receive the stored state rather than their inputs. The short overload
 * first reads the row so it can carry over the columns it does not take.
 */
package de.braretix.onx.tenant.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.integration.persistence.TenantDAO;
import de.braretix.onx.tenant.integration.persistence.model.DBTenantModel;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class IbatisTenantDAO implements TenantDAO {

  private final IbatisStatementBuilder _statementBuilder;

  @Autowired
  public IbatisTenantDAO(final StatementBuilderFactory statementBuilderFactory) {
    _statementBuilder = statementBuilderFactory.ibatisStatementBuilder("Tenant");
  }

  @Override
  public Tenant upsert(
      final TenantId tenantId,
      final String name,
      final @Nullable String logoId,
      final @Nullable String translationServiceKey) {
    // The columns this overload does not name keep the values stored for the tenant so far.
    final Optional<Tenant> stored = get(tenantId);
    // For a tenant with no stored row, the subdomain and highlight colour become null and
    // msTeamsEnabled becomes false.
    return upsert(
        tenantId,
        name,
        stored.map(Tenant::getSubdomain).orElse(null),
        logoId,
        stored.map(Tenant::getGlobalHighlightColor).orElse(null),
        translationServiceKey,
        stored.map(Tenant::isMsTeamsEnabled).orElse(false));
  }

  @Override
  public Tenant upsert(
      final TenantId tenantId,
      final String name,
      final @Nullable String subdomain,
      final @Nullable String logoId,
      final @Nullable String globalHighlightColor,
      final @Nullable String translationServiceKey,
      final boolean msTeamsEnabled) {
    // A HashMap is used because several values may be null, which ImmutableMap would reject. The
    // translation key goes under the parameter name deeplKey.
    final Map<String, Object> params = new HashMap<>();
    params.put("tenantId", tenantId);
    params.put("name", name);
    params.put("subdomain", subdomain);
    params.put("logoId", logoId);
    params.put("globalHighlightColor", globalHighlightColor);
    params.put("deeplKey", translationServiceKey);
    params.put("msTeamsEnabled", msTeamsEnabled);
    _statementBuilder.insertDbSpecific("upsertTenant").param(params);
    // Re-reads the row so the result reflects what the database stored. orElseThrow throws
    // NoSuchElementException if no row is found.
    return get(tenantId).orElseThrow();
  }

  /**
   * Returns an empty Optional when the statement finds no row, and otherwise the row converted
   * with Tenant.fromDBModel.
   */
  @Override
  public Optional<Tenant> get(final TenantId tenantId) {
    final Optional<DBTenantModel> dbModel =
        _statementBuilder.<DBTenantModel>select("getTenant").param("tenantId", tenantId).asOptional();
    return dbModel.map(Tenant::fromDBModel);
  }

  @Override
  public void delete(final TenantId id) {
    _statementBuilder.delete("deleteTenant").param(id);
  }

  @Override
  public int forAllTenants(final Consumer<TenantId> consumer) {
    return _statementBuilder.select("forAllTenants").noParam().executeWithConsumer(consumer);
  }

  @Override
  public List<TenantId> getAllTenants() {
    return _statementBuilder.<TenantId>select("getAllTenants").noParam().asList();
  }
}
