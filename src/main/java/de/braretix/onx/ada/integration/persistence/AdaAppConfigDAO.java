/*
 * Sits between callers and the MyBatis mapper for app configuration data. Reads of core configs,
 * external configs and placements are copied into immutable Guava collections, and writes unpack
 * the DTOs into the mapper's positional parameters. Deleting an app clears its placement rows and
 * its home screen position before the config row itself. Saving positions only inserts rows, so
 * replacing a tenant's order needs deleteAllPositionsByTenant first.
 */
package de.braretix.onx.ada.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.ada.model.AdaAppConfigPositionsDto;
import de.braretix.onx.ada.model.AdaAppId;
import de.braretix.onx.ada.model.AdaAppPlacementDto;
import de.braretix.onx.ada.model.AdaCoreAppConfigDto;
import de.braretix.onx.ada.model.AdaExternalAppConfigDto;
import de.braretix.onx.ada.model.DBAdaAppConfigPlacement;
import de.braretix.onx.ada.model.DBAdaCoreAppConfig;
import de.braretix.onx.ada.model.DBAdaExternalAppConfig;
import de.braretix.onx.container.shared.model.TenantId;

import org.springframework.stereotype.Repository;

/**
 * Data access object (DAO) for everything related to app settings.
 *
 */
@Repository
public class AdaAppConfigDAO {

  /**
   * Every method delegates here; the multi-step deletes below are separate mapper calls, so they
   * are atomic only if the caller wraps them in a transaction.
   */
  private final AdaAppConfigMapper _mapper;

  public AdaAppConfigDAO(final AdaAppConfigMapper mapper) {
    _mapper = mapper;
  }

  /**
   * Gets all {@link DBAdaCoreAppConfig}s.
   *
   * @return All {@link DBAdaCoreAppConfig}s.
   */
  public ImmutableList<DBAdaCoreAppConfig> getAdaCoreAppConfigs(
      final TenantId tenantId) {
    // The mapper's inner join with positions leaves out inactive configs and any config without a
    // position row; copyOf keeps the position order and rejects null elements.
    return ImmutableList.copyOf(_mapper.getAdaCoreAppConfigs(tenantId));
  }

  public boolean appExists(final AdaAppId adaAppId) {
    // The mapper yields null when the id matches no row in either config table; comparing against
    // TRUE turns that null into false.
    return Boolean.TRUE.equals(_mapper.appExists(adaAppId));
  }

  /**
   * Gets all {@link DBAdaExternalAppConfig}s.
   *
   * @return All {@link DBAdaExternalAppConfig}s.
   */
  public ImmutableList<DBAdaExternalAppConfig> getAdaExternalAppConfigs(
      final TenantId tenantId) {
    return ImmutableList.copyOf(_mapper.getAdaExternalAppConfigs(tenantId));
  }

  public void upsertCoreAppConfig(
      final AdaCoreAppConfigDto appConfig) {

    // Arguments are positional and must follow the mapper method's parameter order, where color
    // precedes the home screen color; getIcon must be non-null, though its document id may be
    // null.
    _mapper.upsertCoreAppConfig(
        appConfig.getId(),
        appConfig.getTenantId(),
        appConfig.getApp(),
        appConfig.getColor(),
        appConfig.getHomeScreenAppColor(),
        appConfig.isActive(),
        appConfig.getIcon().getDocumentId(),
        appConfig.getIcon().getDefaultUrl(),
        appConfig.getName(),
        appConfig.getNameDefault());
  }

  public void upsertExternalAppConfig(
      final AdaExternalAppConfigDto appConfig) {

    _mapper.upsertExternalAppConfig(
        appConfig.getId(),
        appConfig.getTenantId(),
        appConfig.getName(),
        appConfig.getUrl(),
        appConfig.getColor(),
        appConfig.getOpenUrlIn(),
        appConfig.isActive(),
        appConfig.getIcon().getDocumentId(),
        appConfig.getIcon().getDefaultUrl(),
        appConfig.getClients());
  }

  public void saveAppConfigsPositions(
      final AdaAppConfigPositionsDto adaAppConfigPositions) {
    // One insert per entry, each tagged with the DTO's tenant id; an empty positions list writes
    // nothing.
    adaAppConfigPositions
        .getPositions()
        .forEach(pos ->
                     _mapper.saveAppConfigPosition(
                         pos.getId(),
                         pos.getPosition(),
                         adaAppConfigPositions.getTenantId()));
  }

  public void deleteAllPositionsByTenant(final TenantId tenantId) {
    _mapper.deleteAllAppConfigPositionsByTenant(tenantId);
  }

  public void deleteExternalAppConfig(final AdaAppId externalAppId) {
    // Placement and position rows refer to the app id, so they are removed first and no row is
    // left pointing at a removed config.
    _mapper.deleteAllAppConfigPlacementsByAppId(externalAppId);
    _mapper.deleteAppConfigPosition(externalAppId);
    _mapper.deleteExternalAppConfig(externalAppId);
  }

  public void deleteCoreAppConfig(final AdaAppId coreAppId) {
    _mapper.deleteAllAppConfigPlacementsByAppId(coreAppId);
    _mapper.deleteAppConfigPosition(coreAppId);
    _mapper.deleteCoreAppConfig(coreAppId);
  }

  public void saveAppConfigDefaultPlacement(
      final AdaAppPlacementDto placement) {
    // Adds one placement row; the insert has no conflict clause, so it never updates an existing
    // row.
    _mapper.saveAppConfigPlacement(
        placement.getId(),
        placement.getRole(),
        placement.getType(),
        placement.getTenantId());
  }

  public void deleteAllPlacementsByAppId(final AdaAppId appId) {
    _mapper.deleteAllAppConfigPlacementsByAppId(appId);
  }

  public ImmutableSet<DBAdaAppConfigPlacement> getPlacements(
      final TenantId tenantId) {
    return ImmutableSet.copyOf(_mapper.getAppConfigPlacementsForTenant(tenantId));
  }
}
