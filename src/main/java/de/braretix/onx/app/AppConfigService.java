/*
 * Stores app configurations and keeps default placements and personal home screens in step with
 * them. Saving a core or external app upserts the config and replaces all of its default
 * placements. Only when the app is new is it also appended to the home screen of every member of
 * the user groups named by its RECOMMENDED placements. Each appended entry takes the slot after
 * the person's last entry, moving to the next page when that entry sits at the page limit.
 * Deleting an app also removes its home screen entries.
 */
package de.braretix.onx.app;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.app.integration.persistence.AppConfigDAO;
import de.braretix.onx.app.model.AppConfigPositionsDto;
import de.braretix.onx.app.model.AppId;
import de.braretix.onx.app.model.AppPlacementDto;
import de.braretix.onx.app.model.AppPlacementType;
import de.braretix.onx.app.model.CoreAppConfigDto;
import de.braretix.onx.app.model.DBAppConfigPlacement;
import de.braretix.onx.app.model.DBCoreAppConfig;
import de.braretix.onx.app.model.DBExternalAppConfig;
import de.braretix.onx.app.model.ExternalAppConfigClient;
import de.braretix.onx.app.model.ExternalAppConfigDto;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.integration.persistence.PersonSettingsDao;
import de.braretix.onx.person.model.DBHomeScreenEntry;
import de.braretix.onx.usergroup.integration.persistence.UserGroupDAO;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.jspecify.annotations.Nullable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AppConfigService {

  /**
   * An entry at this order on page 0 marks the first page as full when the next slot is
   * calculated.
   */
  private static final int MAX_APPS_ON_FIRST_PAGE = 8;
  /**
   * The same limit, applied to every page after the first.
   */
  private static final int MAX_APPS_ON_OTHER_PAGES = 12;

  private final AppConfigDAO _appConfigDAO;
  private final PersonSettingsDao _personSettingsDAO;
  private final UserGroupDAO _userGroupDAO;

  public AppConfigService(final AppConfigDAO appConfigDAO,
                          final PersonSettingsDao personSettingsDAO,
                          final UserGroupDAO userGroupDAO) {

    _appConfigDAO = appConfigDAO;
    _personSettingsDAO = personSettingsDAO;
    _userGroupDAO = userGroupDAO;
  }

  /**
   * The existence check, config, placements and home screen inserts share one transaction, so a
   * runtime exception from any step rolls all of them back.
   */
  @Transactional
  public void saveAppConfig(final CoreAppConfigDto coreApp) {
    // Must be read before the upsert, which would otherwise make the app look existing. The result
    // decides whether home screens get the app.
    final boolean appAlreadyExists = _appConfigDAO.appExists(coreApp.getId());
    _appConfigDAO.upsertCoreAppConfig(coreApp);
    // Runs on updates too, so changed placements replace the old ones; only the home screen step
    // is limited to new apps.
    saveAppConfigDefaultPlacements(coreApp.getPlacements(), coreApp.getId());
    if (!appAlreadyExists) {
      saveNewRecommendedAppOnHomescreens(coreApp.getPlacements(), coreApp.getId(), coreApp.getTenantId());
    }
  }

  @Transactional
  public void saveAppConfig(final ExternalAppConfigDto externalApp) {
    final boolean appAlreadyExists = _appConfigDAO.appExists(externalApp.getId());
    _appConfigDAO.upsertExternalAppConfig(externalApp);
    saveAppConfigDefaultPlacements(externalApp.getPlacements(), externalApp.getId());
    if (!appAlreadyExists) {
      saveNewRecommendedAppOnHomescreens(externalApp.getPlacements(),
                                         externalApp.getId(),
                                         externalApp.getTenantId());
    }
  }

  private void saveNewRecommendedAppOnHomescreens(final List<AppPlacementDto> placements,
                                                  final AppId appId,
                                                  final TenantId tenantId) {
    final List<AppPlacementDto> recommendedPlacements = placements.stream()
      .filter(p -> p.getType() == AppPlacementType.RECOMMENDED)
      .collect(Collectors.toList());
    // Without a RECOMMENDED placement there is no group to look up and no home screen change.
    if (recommendedPlacements.isEmpty()) {
      return;
    }
    // Each placement's role string is parsed as a user group id. parseOrThrow is called inside a
    // lambda, so what it throws is unchecked and rolls back the surrounding save.
    final Set<UserGroupId> userGroupIds = recommendedPlacements.stream()
      .map(rp -> UserGroupId.parseOrThrow(rp.getRole().asString()))
      .collect(Collectors.toSet());
    final Set<PersonId> persons = _userGroupDAO.getUserGroupMembers(userGroupIds);
    addAppToAllHomescreens(tenantId, appId, persons);
  }

  private void addAppToAllHomescreens(final TenantId tenantId, final AppId appId, final Set<PersonId> personIds) {
    // Only persons who already have home screen entries for this tenant appear in the grouping, so
    // a member with an empty home screen gets no entry for the new app.
    final Map<PersonId, List<DBHomeScreenEntry>> currentHomeScreensGroupedByPersonIds =
      _personSettingsDAO.getHomeScreenEntries(personIds, tenantId)
        .stream()
        .collect(Collectors.groupingBy(DBHomeScreenEntry::getPersonId));
    // Picks each person's last slot: the highest page, then the highest order on that page.
    // groupingBy never creates an empty group, so orElseThrow does not throw.
    final Set<DBHomeScreenEntry> lastAppForEachPerson = currentHomeScreensGroupedByPersonIds.values()
      .stream()
      .map(dbHomeScreenEntries -> dbHomeScreenEntries.stream()
        .max(Comparator.comparing(DBHomeScreenEntry::getPageNumber).thenComparing(DBHomeScreenEntry::getAppOrder))
        .orElseThrow())
      .collect(Collectors.toSet());
    // Example: a last entry at page 0, order 8 gives page 1, order 0; page 2, order 5 gives page
    // 2, order 6; page 3, order 12 gives page 4, order 0.
    final ImmutableList<DBHomeScreenEntry> newStandardAppForEachPerson = lastAppForEachPerson.stream()
      .map(hs -> new DBHomeScreenEntry(hs.getPersonId(),
                                       appId,
                                       calculatePageNumber(hs),
                                       calculateAppOrder(hs),
                                       DateTime.now(),
                                       hs.getTenantId()))
      .collect(ImmutableList.toImmutableList());
    _personSettingsDAO.insertHomeScreenEntries(newStandardAppForEachPerson);
  }

  /**
   * Resets to 0 exactly when calculatePageNumber moves to the next page, so both methods must keep
   * the same conditions.
   */
  private int calculateAppOrder(final DBHomeScreenEntry hs) {
    final boolean lastAppOnFirstPage = hs.getAppOrder() == MAX_APPS_ON_FIRST_PAGE && hs.getPageNumber() == 0;
    final boolean lastAppOnOtherPages =
      hs.getAppOrder() == MAX_APPS_ON_OTHER_PAGES && hs.getPageNumber() != 0;
    if (lastAppOnFirstPage || lastAppOnOtherPages) {
      return 0;
    }
    return hs.getAppOrder() + 1;
  }

  private int calculatePageNumber(final DBHomeScreenEntry hs) {
    final boolean otherPagesFull = hs.getPageNumber() != 0 && hs.getAppOrder() == MAX_APPS_ON_OTHER_PAGES;
    final boolean firstPageFull =
      hs.getPageNumber() == 0 && hs.getAppOrder() == MAX_APPS_ON_FIRST_PAGE;
    if (firstPageFull || otherPagesFull) {
      return hs.getPageNumber() + 1;
    }
    return hs.getPageNumber();
  }

  private void saveAppConfigDefaultPlacements(final List<AppPlacementDto> placementDtos, final AppId appId) {
    // Deleting first makes the stored placements exactly the given list; an empty list leaves the
    // app with no default placements.
    _appConfigDAO.deleteAllPlacementsByAppId(appId);
    placementDtos.forEach(_appConfigDAO::saveAppConfigDefaultPlacement);
  }

  public void deleteExternalAppConfig(final AppId externalAppId) {
    // After the config itself, the app's home screen entries are removed for all persons.
    _appConfigDAO.deleteExternalAppConfig(externalAppId);
    _personSettingsDAO.deleteHomeScreenEntries(externalAppId);
  }

  public void deleteCoreAppConfig(final AppId coreAppId) {
    _appConfigDAO.deleteCoreAppConfig(coreAppId);
    _personSettingsDAO.deleteHomeScreenEntries(coreAppId);
  }

  public ImmutableList<DBCoreAppConfig> getCoreAppConfigs(final TenantId tenantId) {
    return _appConfigDAO.getCoreAppConfigs(tenantId);
  }

  public ImmutableList<DBExternalAppConfig> getExternalAppConfigs(
    final TenantId tenantId,
    @Nullable final Set<ExternalAppConfigClient> clients) {
    final ImmutableList<DBExternalAppConfig> externalAppConfigs = _appConfigDAO.getExternalAppConfigs(tenantId);
    // Null means no filtering. Otherwise an app is kept when it lists at least one requested
    // client; an empty set keeps none, because anyMatch over no clients is false.
    if (clients != null) {
      return externalAppConfigs.stream()
        .filter(dbApp -> clients.stream().anyMatch(client -> dbApp.getClients().contains(client)))
        .collect(ImmutableList.toImmutableList());
    }
    return externalAppConfigs;
  }

  public void saveAppsPositions(final AppConfigPositionsDto positionsDto) {
    // All positions of the tenant are cleared first, so the DTO must carry the full set of
    // positions, not just the changed ones.
    _appConfigDAO.deleteAllPositionsByTenant(positionsDto.getTenantId());
    _appConfigDAO.saveAppConfigsPositions(positionsDto);
  }

  public ImmutableSet<DBAppConfigPlacement> getAppPlacementsForTenant(final TenantId tenantId) {
    return _appConfigDAO.getPlacements(tenantId);
  }
}
