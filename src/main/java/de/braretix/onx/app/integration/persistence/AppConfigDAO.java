/*
 * Repository layer that turns app configuration DTOs into AppConfigMapper calls and copies the
 * mapper's results into Guava immutable collections. Reads return a tenant's active core and
 * external apps in home-screen order, plus its placements. Writes upsert configs, insert positions
 * and placements, and delete an app together with its placement and position rows. The class keeps
 * no state beyond the mapper, so each method is either a single mapper call or a fixed sequence of
 * them.
 */
package de.braretix.onx.app.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.app.model.AppConfigPositionsDto;
import de.braretix.onx.app.model.AppId;
import de.braretix.onx.app.model.AppPlacementDto;
import de.braretix.onx.app.model.CoreAppConfigDto;
import de.braretix.onx.app.model.DBAppConfigPlacement;
import de.braretix.onx.app.model.DBCoreAppConfig;
import de.braretix.onx.app.model.DBExternalAppConfig;
import de.braretix.onx.app.model.ExternalAppConfigDto;
import de.braretix.onx.container.shared.model.TenantId;

import org.springframework.stereotype.Repository;

@Repository
public class AppConfigDAO {
    private final AppConfigMapper _mapper;

    public AppConfigDAO(final AppConfigMapper mapper) {
        this._mapper = mapper;
    }

    /**
     * The mapper already limits the list to active apps that have a position row and sorts it by
     * position, and copyOf keeps that order.
     */
    public ImmutableList<DBCoreAppConfig> getCoreAppConfigs(TenantId tenantId) {
        return ImmutableList.copyOf(_mapper.getCoreAppConfigs(tenantId));
    }

    /**
     * The mapper returns null when no row matches the id, so comparing against TRUE turns both
     * null and false into false.
     */
    public boolean appExists(AppId id) {
        return Boolean.TRUE.equals(_mapper.appExists(id));
    }

    public ImmutableList<DBExternalAppConfig> getExternalAppConfigs(TenantId tenantId) {
        return ImmutableList.copyOf(_mapper.getExternalAppConfigs(tenantId));
    }

    /**
     * The icon's document id and default URL are split into two separate columns. The mapper
     * writes every column on insert and overwrites them all when the id already exists.
     */
    public void upsertCoreAppConfig(final CoreAppConfigDto appConfig) {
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
                appConfig.getNameDefault()
        );
    }

    public void upsertExternalAppConfig(final ExternalAppConfigDto appConfig) {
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
                appConfig.getClients()
        );
    }

    /**
     * Issues one insert per position entry and uses the wrapper's tenant id for every row, so an
     * empty positions list writes nothing. The insert has no conflict clause, so this call does
     * not replace a tenant's existing position rows; deleteAllPositionsByTenant removes them.
     */
    public void saveAppConfigsPositions(final AppConfigPositionsDto appConfigPositions) {
        appConfigPositions.getPositions().forEach(pos ->
                _mapper.saveAppConfigPosition(pos.getId(), pos.getPosition(), appConfigPositions.getTenantId()));
    }

    public void deleteAllPositionsByTenant(final TenantId tenantId) {
        _mapper.deleteAllAppConfigPositionsByTenant(tenantId);
    }

    /**
     * Placement and position rows keyed by the app id are deleted before the config row, so no
     * placement or position is left referring to a removed external app.
     */
    public void deleteExternalAppConfig(final AppId externalAppId) {
        _mapper.deleteAllAppConfigPlacementsByAppId(externalAppId);
        _mapper.deleteAppConfigPosition(externalAppId);
        _mapper.deleteExternalAppConfig(externalAppId);
    }

    /**
     * Follows the same order as the external delete: placements, then position, then the core
     * config row.
     */
    public void deleteCoreAppConfig(final AppId coreAppId) {
        _mapper.deleteAllAppConfigPlacementsByAppId(coreAppId);
        _mapper.deleteAppConfigPosition(coreAppId);
        _mapper.deleteCoreAppConfig(coreAppId);
    }

    /**
     * Adds one app_placement row per call and leaves the app's other placements as they are.
     */
    public void saveAppConfigDefaultPlacement(final AppPlacementDto placement) {
        _mapper.saveAppConfigPlacement(placement.getId(), placement.getRole(), placement.getType(), placement.getTenantId());
    }

    public void deleteAllPlacementsByAppId(final AppId appId) {
        _mapper.deleteAllAppConfigPlacementsByAppId(appId);
    }

    /**
     * The mapper returns a Set, and copyOf keeps only one of any entries that are equal under
     * DBAppConfigPlacement's equals.
     */
    public ImmutableSet<DBAppConfigPlacement> getPlacements(final TenantId tenantId) {
        return ImmutableSet.copyOf(_mapper.getAppConfigPlacementsForTenant(tenantId));
    }
}
