/*
 * Central admin operations that republish data, rebuild search indexes and flush caches across the
 * platform by delegating to publishers, search services and internal API connectors. Most public
 * methods forward to a single dependency. syncAllPermissions, syncJustPeople, syncJustDrive,
 * reindex and reindexEverything instead run a fixed sequence of steps. All fields are final, so
 * calls share no mutable state beyond what LessResourceReloadSource keeps. Within a sequence the
 * order matters, because an unhandled exception in one step skips every later step.
 */
package de.braretix.onx.admin;

import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.ellebex.toro.cache.memcached.MemcachedClientCache;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.server.business.event.FlushCacheEvent;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.ada.AdminInternalConnector;
import de.braretix.onx.authorization.business.JustPermissionPublisher;
import de.braretix.onx.authorization.business.JustRolesPublisher;
import de.braretix.onx.chat.business.ChatServiceInternalApiConnector;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.container.business.DriveChangeVersionPublisher;
import de.braretix.onx.container.business.EntityAnchorPublisher;
import de.braretix.onx.container.business.EntityItemPublishService;
import de.braretix.onx.container.business.EntityPrivacySettingsPublisher;
import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.news.NewsInternalApiConnector;
import de.braretix.onx.people.business.PeopleInternalApiConnector;
import de.braretix.onx.person.business.PersonChangesPublisher;
import de.braretix.onx.person.business.PersonExternalIdPublisher;
import de.braretix.onx.profile.business.ProfileAttributesChangesPublisher;
import de.braretix.onx.profile.business.ProfileAttributesConfigPublisher;
import de.braretix.onx.searchnew.business.CommonSearchService;
import de.braretix.onx.searchnew.business.LearnToRankService;
import de.braretix.onx.searchnew.business.SearchIndexService;
import de.braretix.onx.searchnew.business.model.JustSearchApp;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.LearnToRankTriggerResult;
import de.braretix.onx.tenant.business.PersonTenantService;
import de.braretix.onx.wiki.business.WikiInternalApiConnector;

import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Extends LessResourceReloadSource so that reloadOverrideLess can reach whichever listener was
 * registered on this bean.
 */
@Service
@ParametersAreNonnullByDefault
public class SuperAdminService extends LessResourceReloadSource {

	private static final Logger LOG = LoggerFactory.getLogger(SuperAdminService.class);

	/**
	 * Each dependency is set once in the constructor; the two cache clients and the event bus are
	 * used only by flushCache.
	 */
	private final AdminInternalConnector _adminInternalConnector;
	private final MemcachedClientCache _cache;
	private final EhcacheClient _ehcacheClient;
	private final ConfigFileService _configFileService;
	private final JCEventBus _eventBus;
	private final SearchIndexService _searchIndexService;
	private final CommonSearchService _searchService;
	private final DriveInternalApiConnector _driveInternalApiConnector;
	private final NewsInternalApiConnector _newsInternalApiConnector;
	private final PeopleInternalApiConnector _peopleInternalApiConnector;
	private final WikiInternalApiConnector _wikiInternalApiConnector;
	private final ChatServiceInternalApiConnector _chatServiceInternalApiConnector;
	private final PersonChangesPublisher _personChangePublisher;
	private final EntityPrivacySettingsPublisher _entityPrivacySettingsPublisher;
	private final JustRolesPublisher _justRolesPublisher;
	private final EntityAnchorPublisher _entityAnchorPublisher;
	private final EntityItemPublishService _entityItemPublishService;
	private final DriveChangeVersionPublisher _driveChangeVersionPublisher;
	private final PersonExternalIdPublisher _personExternalIdPublisher;
	private final ProfileAttributesChangesPublisher _profileAttributesChangesPublisher;
	private final ProfileAttributesConfigPublisher _profileAttributesConfigPublisher;
	private final LearnToRankService _learnToRankService;
	private final JustPermissionPublisher _permissionPublisher;
	private final PersonTenantService _personTenantService;

	/**
	 * Spring supplies all twenty-four arguments through this single constructor, and each is
	 * stored unchanged.
	 */
	public SuperAdminService(
			final AdminInternalConnector adminInternalConnector,
			final MemcachedClientCache cache,
			final EhcacheClient ehcacheClient,
			final ConfigFileService configFileService,
			final JCEventBus eventBus,
			final SearchIndexService searchIndexService,
			final CommonSearchService searchService,
			final DriveInternalApiConnector driveInternalApiConnector,
			final NewsInternalApiConnector newsInternalApiConnector,
			final PeopleInternalApiConnector peopleInternalApiConnector,
			final WikiInternalApiConnector wikiInternalApiConnector,
			final ChatServiceInternalApiConnector chatServiceInternalApiConnector,
			final PersonChangesPublisher personChangePublisher,
			final EntityPrivacySettingsPublisher entityPrivacySettingsPublisher,
			final JustRolesPublisher justRolesPublisher,
			final EntityAnchorPublisher entityAnchorPublisher,
			final EntityItemPublishService entityItemPublishService,
			final DriveChangeVersionPublisher driveChangeVersionPublisher,
			final PersonExternalIdPublisher personExternalIdPublisher,
			final ProfileAttributesChangesPublisher profileAttributesChangesPublisher,
			final ProfileAttributesConfigPublisher profileAttributesConfigPublisher,
			final LearnToRankService learnToRankService,
			final JustPermissionPublisher permissionPublisher,
			final PersonTenantService personTenantService) {
		_adminInternalConnector = adminInternalConnector;
		_cache = cache;
		_ehcacheClient = ehcacheClient;
		_configFileService = configFileService;
		_eventBus = eventBus;
		_searchIndexService = searchIndexService;
		_searchService = searchService;
		_driveInternalApiConnector = driveInternalApiConnector;
		_newsInternalApiConnector = newsInternalApiConnector;
		_peopleInternalApiConnector = peopleInternalApiConnector;
		_wikiInternalApiConnector = wikiInternalApiConnector;
		_chatServiceInternalApiConnector = chatServiceInternalApiConnector;
		_personChangePublisher = personChangePublisher;
		_entityPrivacySettingsPublisher = entityPrivacySettingsPublisher;
		_justRolesPublisher = justRolesPublisher;
		_entityAnchorPublisher = entityAnchorPublisher;
		_entityItemPublishService = entityItemPublishService;
		_driveChangeVersionPublisher = driveChangeVersionPublisher;
		_personExternalIdPublisher = personExternalIdPublisher;
		_profileAttributesChangesPublisher = profileAttributesChangesPublisher;
		_profileAttributesConfigPublisher = profileAttributesConfigPublisher;
		_learnToRankService = learnToRankService;
		_permissionPublisher = permissionPublisher;
		_personTenantService = personTenantService;
	}

	/**
	 * Republishes in this order: tenants through the admin connector, person tenants, person data,
	 * then permissions for this server, drive, wiki, people and chat, with news last and only when
	 * its connector reports availability.
	 */
	public void syncAllPermissions() {
		LOG.info("syncAllPermissions");

		// AdminInternalConnector.republishAllTenants already logs RestClientException itself; this
		// catch handles any other runtime failure, so the remaining steps still run.
		try {
			_adminInternalConnector.republishAllTenants();
		} catch (final RuntimeException e) {
			LOG.error("republishAllTenants failed", e);
		}

		republishAllPersonTenants();
		// syncPersonData throws ServiceException when its publishers are not ready, which aborts
		// this method and skips every permission sync below it.
		syncPersonData();
		syncToroPermissions();
		syncDrivePermissions();
		syncWikiPermissions();
		syncPeoplePermissions();
		syncChatPermissions();

		// News is optional here, so an unavailable news connector is skipped rather than called.
		if (_newsInternalApiConnector.isAvailable()) {
			syncNewsPermissions();
		}

		LOG.info("done");
	}

	/**
	 * Person data is synced before person tenants and the user group reindex; if the person
	 * publishers are not ready, the exception stops the method before either later step.
	 */
	public void syncJustPeople() {
		LOG.info("syncJustPeople");
		syncPersonData();
		republishAllPersonTenants();
		reindexPeopleUserGroups();
		LOG.info("done");
	}

	/**
	 * Runs full republishes of drive documents, then privacy settings, entity items and roles; an
	 * exception from one step skips the rest.
	 */
	public void syncJustDrive() {
		LOG.info("syncJustDrive");
		syncDocuments();
		syncPrivacySettings();
		syncEntityItems();
		syncRoles();
		LOG.info("done");
	}

	/**
	 * Both cache stores are flushed before FlushCacheEvent is posted, so any subscriber reacting
	 * to the event runs after the shared caches are already empty.
	 */
	public void flushCache() {
		_cache.flush();
		_ehcacheClient.flush();
		_eventBus.post(FlushCacheEvent.INSTANCE);
	}

	/**
	 * Delegates to the inherited reload, which does nothing if no listener has been registered
	 * through setReloadListener.
	 */
	public void reloadOverrideLess() {
		reloadLessResources();
	}

	/**
	 * Rethrows a LoadConfigFileException as a ServiceException that carries only its message, so
	 * callers need not handle the config-specific exception type.
	 */
	public void reloadConfigFile() {
		try {
			_configFileService.loadJuCoConfigFiles();
		} catch (final LoadConfigFileException e) {
			throw new ServiceException(e.getMessage());
		}
	}

	/**
	 * Reindexes the given types in the common search and, only when the flag is set, also triggers
	 * full reindexes of chat, drive, wiki and news (news only if available). Example: with one
	 * mappable type and the flag false, only that filter type is imported.
	 */
	public void reindex(
			final Set<? extends Type> searchTypes,
			final boolean reindexAppSpecificSearches) {
		reindexCommon(searchTypes);

		if (reindexAppSpecificSearches) {
			reindexChat();
			reindexDrive();
			reindexWiki();
			reindexNews();
		}
	}

	/**
	 * Imports a single filter type, passing the same true flag that the type-based path in
	 * reindexCommon uses.
	 */
	public void reindex(final FilterType filterType) {
		_searchIndexService.fullImport(Set.of(filterType), true);
	}

	/**
	 * Unlike reindex with a set of types, this always starts with reindexToro, which first deletes
	 * all CONNECT documents; the app reindexes follow, and news runs only when available.
	 */
	public void reindexEverything() {
		reindexToro();
		reindexChat();
		reindexDrive();
		reindexWiki();
		reindexNews();
	}

	/**
	 * A null set means all types and is handled by reindexToro. Otherwise each type is mapped to
	 * its FilterType, types without one are dropped, and duplicates collapse in the set. Example:
	 * three types, two mapping to the same filter type and one to none, give a one-element set. If
	 * no type maps, no import starts.
	 */
	private void reindexCommon(@Nullable final Set<? extends Type> searchTypes) {

		if (searchTypes == null) {
			reindexToro();
		} else {
			final ImmutableSet<FilterType> filterTypes = searchTypes.stream()
					.map(FilterTypes::getByType)
					.filter(Objects::nonNull)
					.collect(ImmutableSet.toImmutableSet());

			if (!filterTypes.isEmpty()) {
				_searchIndexService.fullImport(filterTypes, true);
			}
		}
	}

	/**
	 * Deleting every CONNECT document before importing all filter types means that documents whose
	 * source is gone do not survive the reindex; the import here passes false, while the targeted
	 * imports pass true.
	 */
	public void reindexToro() {
		_searchService.deleteAllDocumentsForSearchApp(JustSearchApp.CONNECT);
		_searchIndexService.fullImport(_searchService.getAllFilterTypes(), false);
	}

	/**
	 * Skips the news reindex whenever the connector reports itself unavailable.
	 */
	private void reindexNews() {
		if (_newsInternalApiConnector.isAvailable()) {
			_newsInternalApiConnector.reindex();
		}
	}

	public void clearAndSyncChatNodes() {
		_chatServiceInternalApiConnector.clearAndSyncChatNodes();
	}

	public void reindexChat() {
		_chatServiceInternalApiConnector.reindexAll();
	}

	public void reindexChatsInCommonCore() {
		_chatServiceInternalApiConnector.reindexChatsInCommonCore();
	}

	public void reindexChatCore() {
		_chatServiceInternalApiConnector.reindexChatCore();
	}

	/**
	 * Public entry point for the private reindexDrive, which the composite reindex methods call
	 * directly.
	 */
	public void reindexDriveDocuments() {
		reindexDrive();
	}

	private void reindexDrive() {
		_driveInternalApiConnector.reindexDriveDocuments();
	}

	/**
	 * Readiness of three publishers is checked up front, so that none of the steps below publishes
	 * anything when one of them is not ready. The attribute configuration publisher is not part of
	 * this check.
	 */
	public void syncPersonData() {
		// ensure that all publishers are ready, before starting any publish
		if (!_personChangePublisher.ready() ||
				!_personExternalIdPublisher.ready() ||
				!_profileAttributesChangesPublisher.ready()) {
			throw new ServiceException("publishers are not ready");
		}

		// Order: person tenants, persons, external id mappings, attribute configuration, then
		// profile attribute values. A failure in one step leaves the later ones unpublished.
		_personTenantService.republishAllPersonTenants();
		_personChangePublisher.publishAllPersons();
		_personExternalIdPublisher.publishAllMappings();
		_profileAttributesConfigPublisher.publishDynamicAttributeConfiguration();
		_profileAttributesChangesPublisher.publishAllForProfiles();
	}

	public void syncPrivacySettings() {
		_entityPrivacySettingsPublisher.republishAllEntities();
	}

	public void syncRoles() {
		_justRolesPublisher.publishAllRoles();
	}

	public void syncDriveChanges() {
		_driveInternalApiConnector.publishAllChanges();
	}

	public void syncDrivePermissions() {
		_driveInternalApiConnector.publishDrivePermissions();
	}

	/**
	 * These throws clauses only document ServiceException. It is unchecked, since syncPersonData
	 * and reloadConfigFile throw it without declaring it.
	 */
	public void syncPeoplePermissions() throws ServiceException {
		_peopleInternalApiConnector.publishAllUserGroups();
	}

	public void syncWikiPermissions() throws ServiceException {
		_wikiInternalApiConnector.publishAllWikiPermissions();
	}

	public void syncChatPermissions() throws ServiceException {
		_chatServiceInternalApiConnector.publishAllPermissions();
	}

	public void syncNewsPermissions() throws ServiceException {
		_newsInternalApiConnector.republishAllPermissions();
	}

	public void reindexWiki() throws ServiceException {
		_wikiInternalApiConnector.reindexWiki();
	}

	public void reindexWikiContainers() throws ServiceException {
		_wikiInternalApiConnector.reindexWikiContainers();
	}

	public void reindexWikiChapters() throws ServiceException {
		_wikiInternalApiConnector.reindexWikiChapters();
	}

	public void reindexWikiArticles() throws ServiceException {
		_wikiInternalApiConnector.reindexWikiArticles();
	}

	public void syncToroPermissions() {
		_permissionPublisher.publishAllPermissions();
	}

	/**
	 * syncPersonData calls the same tenant service method as its first step.
	 */
	public void republishAllPersonTenants() {
		_personTenantService.republishAllPersonTenants();
	}

	public void runDriveHistoryCompactionJob() {
		_driveInternalApiConnector.runDriveHistoryCompactionJob();
	}

	public void reindexPeopleUserGroups() throws ServiceException {
		_peopleInternalApiConnector.reindexAllUserGroups();
	}

	public void syncDocuments() {
		_driveInternalApiConnector.publishAllDocuments();
	}

	public void indexEntityAnchors() {
		_entityAnchorPublisher.publishAllEntities();
	}

	public void syncEntityItems() {
		_entityItemPublishService.publishAllEntities();
	}

	public void syncDriveChangeVersions() {
		_driveChangeVersionPublisher.publishAllDriveChangeVersions();
	}

	/**
	 * Each learn-to-rank method returns the service's trigger result to the caller unchanged.
	 */
	public LearnToRankTriggerResult searchLTRTrain() throws ServiceException {
		return _learnToRankService.startTraining();
	}

	public LearnToRankTriggerResult searchLTRReset() throws ServiceException {
		return _learnToRankService.resetFeaturesAndModels();
	}

	public LearnToRankTriggerResult searchLTRUpdateUpcomingFeatures() throws ServiceException {
		return _learnToRankService.updateUpcomingFeatures();
	}

}
