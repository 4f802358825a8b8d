/*
 * Stores core and external app configurations with their default placements, and puts newly
 * created apps onto the home screens of members of the user groups they are recommended for. Each
 * save first checks whether the app already exists, then upserts the configuration and replaces
 * its placements. Only for a new app with RECOMMENDED placements does it resolve the groups'
 * members and append one entry after each member's last home-screen entry. Deleting an app removes
 * its configuration and its home-screen entries. The readers return tenant configurations,
 * optionally filtered by client, and the tenant's position layout is replaced as a whole.
 */
package de.braretix.onx.ada;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.ada.integration.persistence.AdaAppConfigDAO;
import de.braretix.onx.ada.model.AdaAppConfigPositionsDto;
import de.braretix.onx.ada.model.AdaAppId;
import de.braretix.onx.ada.model.AdaAppPlacementDto;
import de.braretix.onx.ada.model.AdaCoreAppConfigDto;
import de.braretix.onx.ada.model.AdaExternalAppConfigClient;
import de.braretix.onx.ada.model.AdaExternalAppConfigDto;
import de.braretix.onx.ada.model.AppPlacementType;
import de.braretix.onx.ada.model.DBAdaAppConfigPlacement;
import de.braretix.onx.ada.model.DBAdaCoreAppConfig;
import de.braretix.onx.ada.model.DBAdaExternalAppConfig;
import de.braretix.onx.app.model.AppId;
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
public class AdaAppConfigService {

	/**
	 * The home-screen wrap rules below compare the last entry's app order to these values by
	 * equality: on page 0 an order of 8 wraps, on later pages an order of 12.
	 */
	private static final int MAX_APPS_ON_FIRST_PAGE = 8;

	private static final int MAX_APPS_ON_OTHER_PAGES = 12;

	private final AdaAppConfigDAO _adaAppConfigDAO;

	private final PersonSettingsDao _personSettingsDAO;

	private final UserGroupDAO _userGroupDAO;

	public AdaAppConfigService(
			final AdaAppConfigDAO adaAppConfigDAO,
			final PersonSettingsDao personSettingsDAO,
			final UserGroupDAO userGroupDAO
	) {
		_adaAppConfigDAO = adaAppConfigDAO;
		_personSettingsDAO = personSettingsDAO;
		_userGroupDAO = userGroupDAO;
	}

	@Transactional
	public void saveAppConfig(final AdaCoreAppConfigDto coreApp) {
		// Read before the upsert, because afterwards the app always exists and the home-screen
		// step would never run.
		final boolean appAlreadyExists = _adaAppConfigDAO.appExists(coreApp.getId());

		_adaAppConfigDAO.upsertCoreAppConfig(coreApp);
		// Placements are replaced, not merged: all existing ones for the app are deleted and the
		// given list is inserted.
		saveAppConfigDefaultPlacements(coreApp.getPlacements(), coreApp.getId());

		if (!appAlreadyExists) {
			saveNewRecommendedAppOnHomescreens(coreApp.getPlacements(), coreApp.getId(), coreApp.getTenantId());
		}
	}

	@Transactional
	public void saveAppConfig(final AdaExternalAppConfigDto externalApp) {
		final boolean appAlreadyExists = _adaAppConfigDAO.appExists(externalApp.getId());

		_adaAppConfigDAO.upsertExternalAppConfig(externalApp);
		saveAppConfigDefaultPlacements(externalApp.getPlacements(), externalApp.getId());

		if (!appAlreadyExists) {
			saveNewRecommendedAppOnHomescreens(externalApp.getPlacements(), externalApp.getId(), externalApp.getTenantId());
		}
	}

	private void saveNewRecommendedAppOnHomescreens(
			final List<AdaAppPlacementDto> placements,
			final AdaAppId appId,
			final TenantId tenantId) {
		final List<AdaAppPlacementDto> recommendedPlacements = placements
				.stream()
				.filter(p -> p.getType() == AppPlacementType.RECOMMENDED)
				.collect(Collectors.toList());

		if (recommendedPlacements.isEmpty()) {
			return;
		}

		// Each recommended placement's role string is parsed as a user group id; parseOrThrow
		// throws on an unparsable role, ending the save, and repeated groups collapse in the set.
		final Set<UserGroupId> userGroupIds = recommendedPlacements
				.stream()
				.map(rp -> UserGroupId.parseOrThrow(rp.getRole().asString()))
				.collect(Collectors.toSet());

		final Set<PersonId> persons = _userGroupDAO.getUserGroupMembers(userGroupIds);

		addAppToAllHomescreens(tenantId, appId, persons);
	}

	private void addAppToAllHomescreens(final TenantId tenantId, final AdaAppId adaAppId, final Set<PersonId> personIds) {
		// Persons with no existing home-screen entries form no group, so they receive no new
		// entry.
		final Map<PersonId, List<DBHomeScreenEntry>> currentHomeScreensGroupedByPersonIds = _personSettingsDAO
				.getHomeScreenEntries(personIds, tenantId)
				.stream()
				.collect(Collectors.groupingBy(DBHomeScreenEntry::getPersonId));

		// Each group is non-empty because groupingBy creates groups only from entries, so
		// orElseThrow never throws; max by page then app order gives the last position.
		final Set<DBHomeScreenEntry> lastAppForEachPerson = currentHomeScreensGroupedByPersonIds
				.values()
				.stream()
				.map(dbHomeScreenEntries -> dbHomeScreenEntries.stream()
						.max(Comparator.comparing(DBHomeScreenEntry::getPageNumber)
								.thenComparing(DBHomeScreenEntry::getAppOrder))
						.orElseThrow())
				.collect(Collectors.toSet());

		// The new entry copies the person and tenant from that last entry and takes its page and
		// order from the helpers below.
		final ImmutableList<DBHomeScreenEntry> newStandardAppForEachPerson = lastAppForEachPerson
				.stream()
				.map(hs -> new DBHomeScreenEntry(
						hs.getPersonId(),
						AppId.fromString(adaAppId.getId()),
						calculatePageNumber(hs),
						calculateAppOrder(hs),
						DateTime.now(),
						hs.getTenantId()))
				.collect(ImmutableList.toImmutableList());

		_personSettingsDAO.insertHomeScreenEntries(newStandardAppForEachPerson);
	}

	/**
	 * Wraps to order 0 when the last entry sits at the page's limit, otherwise moves one slot on:
	 * page 0 order 8 gives 0, page 2 order 12 gives 0, page 0 order 5 gives 6.
	 */
	private int calculateAppOrder(final DBHomeScreenEntry hs) {
		final boolean lastAppOnFirstPage = hs.getAppOrder() == MAX_APPS_ON_FIRST_PAGE && hs.getPageNumber() == 0;
		final boolean lastAppOnOtherPages = hs.getAppOrder() == MAX_APPS_ON_OTHER_PAGES && hs.getPageNumber() != 0;

		if (lastAppOnFirstPage || lastAppOnOtherPages) {
			return 0;
		}
		return hs.getAppOrder() + 1;
	}

	/**
	 * Paired with calculateAppOrder: the page advances exactly when the order wraps, so page 0
	 * order 8 gives page 1, page 3 order 12 gives page 4, and page 0 order 5 stays on page 0.
	 */
	private int calculatePageNumber(final DBHomeScreenEntry hs) {
		final boolean otherPagesFull = hs.getPageNumber() != 0 && hs.getAppOrder() == MAX_APPS_ON_OTHER_PAGES;
		final boolean firstPageFull = hs.getPageNumber() == 0 && hs.getAppOrder() == MAX_APPS_ON_FIRST_PAGE;

		if (firstPageFull || otherPagesFull) {
			return hs.getPageNumber() + 1;
		}
		return hs.getPageNumber();
	}

	private void saveAppConfigDefaultPlacements(final List<AdaAppPlacementDto> placementDtos, final AdaAppId appId) {
		_adaAppConfigDAO.deleteAllPlacementsByAppId(appId);
		placementDtos.forEach(_adaAppConfigDAO::saveAppConfigDefaultPlacement);
	}

	/**
	 * Also removes every home-screen entry for this app id, so no person keeps a tile for the
	 * deleted app.
	 */
	public void deleteExternalAppConfig(final AdaAppId externalAppId) {
		_adaAppConfigDAO.deleteExternalAppConfig(externalAppId);
		_personSettingsDAO.deleteHomeScreenEntries(externalAppId);
	}

	public void deleteCoreAppConfig(final AdaAppId coreAppId) {
		_adaAppConfigDAO.deleteCoreAppConfig(coreAppId);
		_personSettingsDAO.deleteHomeScreenEntries(coreAppId);
	}

	public ImmutableList<DBAdaCoreAppConfig> getCoreAppConfigs(final TenantId tenantId) {
		return _adaAppConfigDAO.getAdaCoreAppConfigs(tenantId);
	}

	/**
	 * A null client set returns every external app of the tenant; otherwise an app is kept if it
	 * lists at least one requested client, so an empty set returns an empty list.
	 */
	public ImmutableList<DBAdaExternalAppConfig> getExternalAppConfigs(
			final TenantId tenantId,
			final @Nullable Set<AdaExternalAppConfigClient> clients) {
		final ImmutableList<DBAdaExternalAppConfig> adaExternalAppConfigs = _adaAppConfigDAO.getAdaExternalAppConfigs(tenantId);

		if (clients != null) {
			return adaExternalAppConfigs.stream()
					.filter(dbApp -> clients
							.stream()
							.anyMatch(client -> dbApp.getClients().contains(client)))
					.collect(ImmutableList.toImmutableList());
		}

		return adaExternalAppConfigs;
	}

	/**
	 * The tenant's whole position layout is replaced: all stored positions are deleted before the
	 * new ones are saved.
	 */
	public void saveAppsPositions(final AdaAppConfigPositionsDto positionsDto) {
		_adaAppConfigDAO.deleteAllPositionsByTenant(positionsDto.getTenantId());
		_adaAppConfigDAO.saveAppConfigsPositions(positionsDto);
	}

	public ImmutableSet<DBAdaAppConfigPlacement> getAppPlacementsForTenant(final TenantId tenantId) {
		return _adaAppConfigDAO.getPlacements(tenantId);
	}

}
