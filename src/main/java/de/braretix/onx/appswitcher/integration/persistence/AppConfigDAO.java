package de.braretix.onx.appswitcher.integration.persistence;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.ada.migration.DBAdaAppConfigMigration;
import de.braretix.onx.appswitcher.model.DBAdditionalAppInfo;
import de.braretix.onx.appswitcher.model.DBApp;
import de.braretix.onx.appswitcher.model.DBAppVisibility;
import de.braretix.onx.appswitcher.model.DBTenantAppVisibility;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A DAO for app config handling.
 */
@ParametersAreNonnullByDefault
public interface AppConfigDAO {

  /**
   * Apps, their additional info, default visibilities and tenant visibilities are stored apart,
   * each with its own insert, update and delete.
   */
  void insertApp(DBApp app);

  /**
   * Deletes all apps by given app ids.
   *
   * @param appIds
   * @return num of deleted ids
   */
  int deleteAppsByIds(Set<AppId> appIds);

  /**
   * Returns every stored app, core and external alike.
   */
  @Nonnull
  ImmutableList<DBApp> getAllApps();

  void updateApp(DBApp app);

  void insertAdditionalAppInfo(DBAdditionalAppInfo additionalAppInfo);

  /**
   * Deletes all additional app infos by given app ids.
   *
   * @param appIds
   * @return num of deleted ids
   */
  int deleteAdditionalAppInfoByAppIds(Set<AppId> appIds);

  @Nonnull
  ImmutableList<DBAdditionalAppInfo> getAllAdditionalAppInfo();

  void updateAdditionalAppInfo(DBAdditionalAppInfo additionalAppInfo);

  void insertDefaultAppVisibility(DBAppVisibility appVisibility);

  /**
   * Deletes all default app visibilities by given app ids.
   *
   * @param appIds
   * @return num of deleted ids
   */
  int deleteDefaultAppVisibilitiesByAppIds(Set<AppId> appIds);

  @Nonnull
  ImmutableList<DBAppVisibility> getAllDefaultAppVisibilities();

  void updateDefaultAppVisibility(DBAppVisibility appVisibility);

  /**
   * Tenant visibilities are deleted by whole row, not by app id like the other tables.
   */
  void insertTenantAppVisibility(DBTenantAppVisibility appVisibility);

  /**
   * Deletes all tenant app visibilities of given parameter.
   *
   * @param visibilities
   * @return num of deleted ids
   */
  int deleteTenantAppVisibilities(Set<DBTenantAppVisibility> visibilities);

  /**
   * Only rows of the given tenants are returned; an empty set gives an empty list.
   */
  @Nonnull
  ImmutableList<DBTenantAppVisibility> getTenantAppVisibilitiesByTenantIds(Set<? extends TenantId> tenantIds);

  void updateTenantAppVisibility(DBTenantAppVisibility appVisibility);

  /**
   * Returns every stored app joined with its additional info, as the rows to copy to ADA.
   */
  @Nonnull
  ImmutableList<DBAdaAppConfigMigration> getAppsToMigrate();
}
