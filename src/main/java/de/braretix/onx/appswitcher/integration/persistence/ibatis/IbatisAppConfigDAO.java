/*
 * Implements the app config DAO on iBatis. Every method names a mapped statement and forwards its
 * argument through one shared statement builder. Inserts and updates pass the model object
 * directly, and selects return immutable lists. Each bulk delete and the tenant lookup return an
 * empty result for an empty input set without touching the database. Id sets go through
 * IbatisDAOUtil.toIbatisList before binding, while tenant visibility deletes hand the whole set to
 * the builder's partition call.
 */
package de.braretix.onx.appswitcher.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.ada.migration.DBAdaAppConfigMigration;
import de.braretix.onx.appswitcher.integration.persistence.AppConfigDAO;
import de.braretix.onx.appswitcher.model.DBAdditionalAppInfo;
import de.braretix.onx.appswitcher.model.DBApp;
import de.braretix.onx.appswitcher.model.DBAppVisibility;
import de.braretix.onx.appswitcher.model.DBTenantAppVisibility;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@ParametersAreNonnullByDefault
@Repository
public class IbatisAppConfigDAO implements AppConfigDAO {

  /**
   * Created once for the AppConfig statements and reused by every method; each call names the
   * statement it runs.
   */
  private final IbatisStatementBuilder _statementBuilder;

  @Autowired
  public IbatisAppConfigDAO(StatementBuilderFactory statementBuilderFactory) {
    _statementBuilder = statementBuilderFactory.ibatisStatementBuilder("AppConfig");
  }

  /**
   * Inserts and updates bind the model object as the statement parameter and discard any result.
   */
  @Override
  public void insertApp(DBApp app) {
    _statementBuilder.insert("insertApp").param(app);
  }

  @Override
  public int deleteAppsByIds(Set<AppId> appIds) {
    // An empty set reports zero deleted rows and issues no statement, so the mapped delete is
    // never bound to an empty id list.
    if (appIds.isEmpty()) {
      return 0;
    }
    // The id set is converted by IbatisDAOUtil.toIbatisList before binding, and the delete's
    // returned count is passed back to the caller.
    return _statementBuilder.delete("deleteAppsByIds").param(IbatisDAOUtil.toIbatisList(appIds));
  }

  @Override
  public ImmutableList<DBApp> getAllApps() {
    return _statementBuilder.select("getAllApps").noParam().asList();
  }

  @Override
  public void updateApp(DBApp app) {
    _statementBuilder.update("updateApp").param(app);
  }

  @Override
  public void insertAdditionalAppInfo(DBAdditionalAppInfo additionalAppInfo) {
    _statementBuilder.insert("insertAdditionalAppInfo").param(additionalAppInfo);
  }

  @Override
  public int deleteAdditionalAppInfoByAppIds(Set<AppId> appIds) {
    if (appIds.isEmpty()) {
      return 0;
    }
    return _statementBuilder.delete("deleteAdditionalAppInfoByAppIds").param(IbatisDAOUtil.toIbatisList(appIds));
  }

  @Override
  public ImmutableList<DBAdditionalAppInfo> getAllAdditionalAppInfo() {
    return _statementBuilder.select("getAllAdditionalAppInfo").noParam().asList();
  }

  @Override
  public void updateAdditionalAppInfo(DBAdditionalAppInfo additionalAppInfo) {
    _statementBuilder.update("updateAdditionalAppInfo").param(additionalAppInfo);
  }

  @Override
  public void insertDefaultAppVisibility(DBAppVisibility appVisibility) {
    _statementBuilder.insert("insertDefaultAppVisibility").param(appVisibility);
  }

  @Override
  public int deleteDefaultAppVisibilitiesByAppIds(Set<AppId> appIds) {
    if (appIds.isEmpty()) {
      return 0;
    }
    return _statementBuilder.delete("deleteDefaultAppVisibilitiesByAppIds").param(IbatisDAOUtil.toIbatisList(appIds));
  }

  @Override
  public ImmutableList<DBAppVisibility> getAllDefaultAppVisibilities() {
    return _statementBuilder.select("getAllDefaultAppVisibilities").noParam().asList();
  }

  @Override
  public void updateDefaultAppVisibility(DBAppVisibility appVisibility) {
    _statementBuilder.update("updateDefaultAppVisibility").param(appVisibility);
  }

  @Override
  public void insertTenantAppVisibility(DBTenantAppVisibility appVisibility) {
    _statementBuilder.insert("insertTenantAppVisibility").param(appVisibility);
  }

  @Override
  public int deleteTenantAppVisibilities(Set<DBTenantAppVisibility> appVisibilities) {
    if (appVisibilities.isEmpty()) {
      return 0;
    }
    // Unlike the id-based deletes, the visibility objects themselves are passed, through partition
    // instead of param, and its result is returned as the delete count.
    return _statementBuilder.delete("deleteTenantAppVisibilities").partition(appVisibilities);
  }

  @Override
  public ImmutableList<DBTenantAppVisibility> getTenantAppVisibilitiesByTenantIds(Set<? extends TenantId> tenantIds) {
    // Returns an empty immutable list for no tenants rather than querying, matching the
    // empty-input guard of the deletes.
    if (tenantIds.isEmpty()) {
      return ImmutableList.of();
    }
    return _statementBuilder.select("getTenantAppVisibilitiesByTenantIds").param(IbatisDAOUtil.toIbatisList(tenantIds)).asList();
  }

  @Override
  public void updateTenantAppVisibility(DBTenantAppVisibility appVisibility) {
    _statementBuilder.update("updateTenantAppVisibility").param(appVisibility);
  }

  @Override
  public ImmutableList<DBAdaAppConfigMigration> getAppsToMigrate() {
    return _statementBuilder.select("getAppsToMigrate").noParam().asList();
  }
}
