/*
 * Provides admin operations that push data out again to other services, rebuild search indexes,
 * flush caches and reload configuration. Each operation delegates to one of the injected
 * connectors, publishers or services. The composite sync methods call the single-target ones in a
 * fixed order: syncAllPermissions republishes tenants, then person data, then each service's
 * permissions or user groups, while syncJustPeople and syncProfiles reuse syncPersonData. A
 * ServiceException thrown by any step stops the remaining steps of a composite call.
 */
package de.braretix.onx.admin;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.server.business.event.FlushCacheEvent;

import de.braretix.onx.app.AdminInternalConnector;
import de.braretix.onx.authorization.business.JustPermissionPublisher;
import de.braretix.onx.chat.business.ChatServiceInternalApiConnector;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.news.NewsInternalApiConnector;
import de.braretix.onx.people.business.PeopleInternalApiConnector;
import de.braretix.onx.person.business.PersonChangesPublisher;
import de.braretix.onx.person.business.PersonExternalIdPublisher;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.profile.business.ProfileAttributesChangesPublisher;
import de.braretix.onx.profile.business.ProfileAttributesConfigPublisher;
import de.braretix.onx.searchnew.business.CommonSearchService;
import de.braretix.onx.searchnew.business.SearchIndexService;
import de.braretix.onx.searchnew.business.model.JustSearchApp;
import de.braretix.onx.wiki.business.WikiInternalApiConnector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SuperAdminService extends LessResourceReloadSource {

   private static final Logger LOG = LoggerFactory.getLogger(SuperAdminService.class);

   private final AdminInternalConnector _adminInternalConnector;
   private final ConfigFileService _configFileService;
   private final JCEventBus _eventBus;
   private final DriveInternalApiConnector _driveInternalApiConnector;
   private final NewsInternalApiConnector _newsInternalApiConnector;
   private final PeopleInternalApiConnector _peopleInternalApiConnector;
   private final WikiInternalApiConnector _wikiInternalApiConnector;
   private final ChatServiceInternalApiConnector _chatServiceInternalApiConnector;
   private final PersonChangesPublisher _personChangePublisher;
   private final PersonExternalIdPublisher _personExternalIdPublisher;
   private final ProfileAttributesChangesPublisher _profileAttributesChangesPublisher;
   private final ProfileAttributesConfigPublisher _profileAttributesConfigPublisher;
   private final JustPermissionPublisher _permissionPublisher;
   private final PersonService _personService;
   private final SearchIndexService _searchIndexService;
   private final CommonSearchService _searchService;

   /**
    * Spring supplies every collaborator through this single constructor, and the final fields are
    * set only here.
    */
   public SuperAdminService(final AdminInternalConnector adminInternalConnector,
                            final ConfigFileService configFileService,
                            final JCEventBus eventBus,
                            final DriveInternalApiConnector driveInternalApiConnector,
                            final NewsInternalApiConnector newsInternalApiConnector,
                            final PeopleInternalApiConnector peopleInternalApiConnector,
                            final WikiInternalApiConnector wikiInternalApiConnector,
                            final ChatServiceInternalApiConnector chatServiceInternalApiConnector,
                            final PersonChangesPublisher personChangePublisher,
                            final PersonExternalIdPublisher personExternalIdPublisher,
                            final ProfileAttributesChangesPublisher profileAttributesChangesPublisher,
                            final ProfileAttributesConfigPublisher profileAttributesConfigPublisher,
                            final JustPermissionPublisher permissionPublisher,
                            final PersonService personService,
                            final SearchIndexService searchIndexService,
                            final CommonSearchService searchService) {
      _adminInternalConnector = adminInternalConnector;
      _configFileService = configFileService;
      _eventBus = eventBus;
      _driveInternalApiConnector = driveInternalApiConnector;
      _newsInternalApiConnector = newsInternalApiConnector;
      _peopleInternalApiConnector = peopleInternalApiConnector;
      _wikiInternalApiConnector = wikiInternalApiConnector;
      _chatServiceInternalApiConnector = chatServiceInternalApiConnector;
      _personChangePublisher = personChangePublisher;
      _personExternalIdPublisher = personExternalIdPublisher;
      _profileAttributesChangesPublisher = profileAttributesChangesPublisher;
      _profileAttributesConfigPublisher = profileAttributesConfigPublisher;
      _permissionPublisher = permissionPublisher;
      _personService = personService;
      _searchIndexService = searchIndexService;
      _searchService = searchService;
   }

   /**
    * synchronise tenants, person data, user groups and permissions in all services
    */
   public void syncAllPermissions() {
      LOG.info("syncAllPermissions");
      // Tenants go out before persons and permissions. If syncPersonData throws because a
      // publisher is not ready, the tenants have already been republished but none of the
      // permission steps below run.
      _adminInternalConnector.republishAllTenants();
      syncPersonData();
      syncToroPermissions();
      syncDrivePermissions();
      syncWikiPermissions();
      syncPeopleUserGroups();
      syncChatPermissions();
      syncNewsPermissions();
      LOG.info("done");
   }

   public void syncJustPeople() {
      LOG.info("syncJustPeople");
      syncPersonData();
      // Person data is published before the user-group index is rebuilt and the groups are
      // republished. A not-ready publisher in syncPersonData stops the call before either group
      // step runs.
      reindexPeopleUserGroups();
      syncPeopleUserGroups();
      LOG.info("done");
   }

   public void syncProfiles() {
      LOG.info("syncProfiles");
      // This is the same person-data step the other sync calls use, without any group or
      // permission publishing.
      syncPersonData();
      LOG.info("done");
   }

   /**
    * Clear all cached data for the service.
    */
   public void flushCache() {
      // The shared singleton event goes to each handler subscribed to FlushCacheEvent on this bus.
      // ResourceBundlePropertyHandler has such a handler, which clears its message cache.
      _eventBus.post(FlushCacheEvent.INSTANCE);
   }

   /**
    * reload config file
    */
   public void reloadConfigFile() {
      try {
         _configFileService.loadJuCoConfigFiles();
      } catch (LoadConfigFileException e) {
         // The checked load failure becomes the unchecked ServiceException. Only its message is
         // carried over, not the exception itself as a cause.
         throw new ServiceException(e.getMessage());
      }
   }

   /**
    * reindex only the core data in the chat service
    */
   public void reindexChatCore() {
      _chatServiceInternalApiConnector.reindexChatCore();
   }

   /**
    * Deletes every CONNECT document before importing all filter types, so entries no longer
    * produced by the import do not remain.
    */
   public void reindexToro() {
      _searchService.deleteAllDocumentsForSearchApp(JustSearchApp.CONNECT);
      // The filter types for the full import come from the same search service that performed the
      // delete, so the import runs only after the CONNECT documents are gone.
      _searchIndexService.fullImport(_searchService.getAllFilterTypes(), false);
   }

   public void reindexDriveMetadata() {
      _driveInternalApiConnector.reindexDriveMetadata();
   }

   public void syncPersonData() {
      // Readiness of these three publishers is checked before anything is sent. If any of them is
      // not ready, the result is a ServiceException with nothing published.
      if (!_personChangePublisher.ready() || !_personExternalIdPublisher.ready() || !_profileAttributesChangesPublisher.ready()) {
         throw new ServiceException("publishers are not ready");
      }
      // The order is person tenants, all persons, external-id mappings, the dynamic attribute
      // configuration, then the attribute values per profile. A failure in one step leaves the
      // later ones unpublished.
      _personService.republishAllPersonTenants();
      _personChangePublisher.publishAllPersons();
      _personExternalIdPublisher.publishAllMappings();
      _profileAttributesConfigPublisher.publishDynamicAttributeConfiguration();
      _profileAttributesChangesPublisher.publishAllForProfiles();
   }

   public void syncDrivePermissions() {
      _driveInternalApiConnector.publishDrivePermissions();
   }

   /**
    * ServiceException is unchecked, so this throws clause only documents it, and callers are not
    * forced to catch it. The same holds for the other sync methods below.
    */
   public void syncPeopleUserGroups() throws ServiceException {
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

   /**
    * Unlike the other permission syncs, this one goes to a local publisher rather than to an
    * internal API connector.
    */
   public void syncToroPermissions() {
      _permissionPublisher.publishAllPermissions();
   }

   public void reindexPeopleUserGroups() throws ServiceException {
      _peopleInternalApiConnector.reindexAllUserGroups();
   }

   /**
    * Lets the registered listener drop its cached LESS resources.
    */
   public void reloadOverrideLess() {
      reloadLessResources();
   }

   public void clearAndSyncChatNodes() {
      _chatServiceInternalApiConnector.clearAndSyncChatNodes();
   }

   public void runDriveHistoryCompactionJob() {
      _driveInternalApiConnector.runDriveHistoryCompactionJob();
   }
}
