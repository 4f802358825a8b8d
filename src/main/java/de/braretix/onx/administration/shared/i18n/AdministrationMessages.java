/*
 * Declares the localized text for the administration screens. Each method returns one string:
 * headers, button labels, confirmation questions, help texts and "started"/"done" notices. The
 * notices usually pair with the action of the same name. @DefaultValue holds the English text for
 * each entry. The interface-level annotations give the key prefix and the dictionary name under
 * which these entries are looked up. Placeholders {0} and {1} are filled from the method
 * parameters in order. A doubled apostrophe follows MessageFormat quoting and shows as a single
 * apostrophe.
 */
package de.braretix.onx.administration.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.KeyPrefix;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * i18n strings in Administration UI.
 */
@KeyPrefix("Administration/Messages/")
@DynamicI18nDictionaryName("AdministrationMessages")
@ParametersAreNonnullByDefault
public interface AdministrationMessages extends DynamicPropertyMessages {
    @Nonnull
    @DefaultValue("System settings")
    String administration();

    @Nonnull
    @DefaultValue("Default design")
    String administrateDefaultDesign();

    /**
     * Notice shown after a search indexing run is triggered; it pairs with the reindex labels
     * further down.
     */
    @Nonnull
    @DefaultValue("Search Indexing successfully triggered.")
    String searchIndexingSuccessfullyTriggered();

    @Nonnull
    @DefaultValue("Import / Export")
    String importExportHeader();

    @Nonnull
    @DefaultValue("Import Users")
    String importUsers();

    @Nonnull
    @DefaultValue("Import done.")
    String importDone();

    /**
     * The upload and download CSV entries label separate actions: sending an import file, fetching
     * the import file, and fetching the list of accounts the import created.
     */
    @Nonnull
    @DefaultValue("Upload CSV import file")
    String uploadCSVImportFile();

    @Nonnull
    @DefaultValue("Download CSV import file")
    String downloadCSVImportFile();

    @Nonnull
    @DefaultValue("Download CSV of created accounts")
    String downloadCSVAccountsFile();

    @Nonnull
    @DefaultValue("Import Entities")
    String importEntities();

    /**
     * The label and its done notice share the method name stem removeObsoletEntities, with the
     * suffix "Done" added.
     */
    @Nonnull
    @DefaultValue("Remove obsolete Entities")
    String removeObsoletEntities();

    @Nonnull
    @DefaultValue("Removal of obsolete entities done.")
    String removeObsoletEntitiesDone();

    @Nonnull
    @DefaultValue("Import Memberships")
    String importMemberships();

    @Nonnull
    @DefaultValue("Export member groups")
    String exportMemberGroups();

    @Nonnull
    @DefaultValue("Export member groups done")
    String exportMemberGroupsDone();

    @Nonnull
    @DefaultValue("Misc")
    String miscHeader();

    @Nonnull
    @DefaultValue("Update Visibilities")
    String updateVisibilities();

    @Nonnull
    @DefaultValue("Indexing Visibilities successfully triggered.")
    String updateVisibilitiesStarted();

    @Nonnull
    @DefaultValue("Sync all Jabber contacts")
    String syncAllJabberContacts();

    @Nonnull
    @DefaultValue("Syncing is running in the background now.")
    String syncAllJabberContactsStarted();

    @Nonnull
    @DefaultValue("Upload new search Synonyms file")
    String uploadSearchSynonymsFile();

    @Nonnull
    @DefaultValue("Adjust entity status")
    String adjustEntityStatus();

    @Nonnull
    @DefaultValue("Entity status for all active entity types adjusted.")
    String adjustEntityStatusDone();

    @Nonnull
    @DefaultValue("Search")
    String searchHeader();

    @Nonnull
    @DefaultValue("Reindex Everything")
    String reindexEverything();

    @Nonnull
    @DefaultValue("Reindex Persons")
    String reindexPersons();

    @Nonnull
    @DefaultValue("Reindex All Entities")
    String reindexAllEntities();

    @Nonnull
    @DefaultValue("Reindex Documents")
    String reindexDocuments();

    @Nonnull
    @DefaultValue("Reindex Microblogs")
    String reindexMicroblogs();

    @Nonnull
    @DefaultValue("Reindex Chats")
    String reindexChats();

    @Nonnull
    @DefaultValue("Reindex chat core")
    String reindexChatCore();

    /**
     * The EntityType argument fills {0}, giving one reindex label per entity type.
     */
    @Nonnull
    @DefaultValue("Reindex {0}")
    String reindexEntity(EntityType entityType);

    @Nonnull
    @DefaultValue("Search Learn to Rank")
    String searchLTRHeader();

    @Nonnull
    @DefaultValue("Train")
    String searchLTRTrain();

    @Nonnull
    @DefaultValue("Reset")
    String searchLTRReset();

    @Nonnull
    @DefaultValue("Update Upcoming Features")
    String searchLTRUpdateUpcomingFeatures();

    /**
     * {0} is the job name, for example one of the searchLTRTrain or searchLTRReset labels, so
     * searchLTRSucessfullyTriggered("Train") yields "Train successfully triggered.".
     */
    @Nonnull
    @DefaultValue("{0} successfully triggered.")
    String searchLTRSucessfullyTriggered(String jobName);

    /**
     * Two placeholders in order: searchLTRFailed("Reset", "timeout") yields "Reset failed with
     * reason: timeout".
     */
    @Nonnull
    @DefaultValue("{0} failed with reason: {1}")
    String searchLTRFailed(String jobName, String reason);

    @Nonnull
    @DefaultValue("Entity Workflows")
    String memberMigrationWorkflowHeader();

    @Nonnull
    @DefaultValue("Migrate All Members")
    String memberMigrationAllEntityTypes();

    @Nonnull
    @DefaultValue("Migrate MEMBER to ATTENDING")
    String memberMigrationToAttending();

    @Nonnull
    @DefaultValue("Migrate MEMBER to UNDECIDED")
    String memberMigrationToUndecided();

    /**
     * The pieces are joined into one text with embedded line breaks and a leading indent on the
     * second line. The trailing blank line is part of the value, so any translation needs the same
     * layout to render the same way.
     */
    @Nonnull
    @DefaultValue("Current entity member with state MEMBER can be transformed to either:\n"
        + "     ATTENDING or UNDECIDED\n"
        + "What approach should the migration follow?\n"
        + "\n"
        + "HINT: Think of a very good reason _before_ choosing ATTENDING,"
        + " its main purpose is the initial migration.\n"
        + "\n")
    String memberMigrationInfo();

    @Nonnull
    @DefaultValue("Migration successfully triggered.")
    String memberMigrationSuccessfullyTriggered();

    /**
     * Like reindexEntity, {0} is filled from the EntityType argument, giving one migration label
     * per type.
     */
    @Nonnull
    @DefaultValue("Migrate Members of {0}")
    String memberMigrationOf(EntityType entityType);

    @Nonnull
    @DefaultValue("Main")
    String mainHeader();

    @Nonnull
    @DefaultValue("Flush caches")
    String flushCaches();

    /**
     * Confirmation question for flushCaches; flushCachesDone is the follow-up notice.
     */
    @Nonnull
    @DefaultValue("Should the caches be flushed? This can result in a temporary higher database load.")
    String flushCachesQuestion();

    @Nonnull
    @DefaultValue("Caches flushed.")
    String flushCachesDone();

    @Nonnull
    @DefaultValue("Reload override.less")
    String reloadOverrideLess();

    @Nonnull
    @DefaultValue("Reload config file")
    String reloadConfigFile();

    @Nonnull
    @DefaultValue("Config file was reloaded.")
    String reloadConfigFileDone();

    @Nonnull
    @DefaultValue("Export Platform Members as CSV")
    String exportPlatformMembersCsv();

    @Nonnull
    @DefaultValue("License Information")
    String licenseInformation();

    /**
     * The domains arrive as one preformatted string; no list formatting happens here.
     */
    @Nonnull
    @DefaultValue("License for Domains: {0}")
    String licenseForDomains(String domains);

    @Nonnull
    @DefaultValue("License Expiration Date: {0}")
    String licenseExpirationDate(String expirationDate);

    @Nonnull
    @DefaultValue("Total User License: {0}")
    String totalUserLicense(String total);

    /**
     * Takes a count, while totalUserLicense and remainingUserLicense take strings, so text such as
     * licenseUnlimited() or unlicensed() can fill those two.
     */
    @Nonnull
    @DefaultValue("Used User License: {0}")
    String usedUserLicense(int used);

    @Nonnull
    @DefaultValue("Remaining User License: {0}")
    String remainingUserLicense(String remaining);

    @Nonnull
    @DefaultValue("Unlimited")
    String licenseUnlimited();

    @Nonnull
    @DefaultValue("Unlicensed")
    String unlicensed();

    @Nonnull
    @DefaultValue("Import started")
    String importStarted();

    @Nonnull
    @DefaultValue("Reindex all entity anchors")
    String indexEntityAnchors();

    @Nonnull
    @DefaultValue("Reindex of all entity anchors started.")
    String indexEntityAnchorsStarted();

    @Nonnull
    @DefaultValue("Reindex People user groups")
    String reindexPeopleUserGroups();

    @Nonnull
    @DefaultValue("Reindex of People user groups started.")
    String reindexPeopleUserGroupsStarted();

    @Nonnull
    @DefaultValue("Reindex Wiki Containers")
    String reindexWikiContainers();

    @Nonnull
    @DefaultValue("Reindex of Wiki Containers started.")
    String reindexWikiContainersStarted();

    @Nonnull
    @DefaultValue("Reindex Wiki Chapters")
    String reindexWikiChapters();

    @Nonnull
    @DefaultValue("Reindex of Wiki Chapters started.")
    String reindexWikiChaptersStarted();

    @Nonnull
    @DefaultValue("Reindex Wiki Articles")
    String reindexWikiArticles();

    @Nonnull
    @DefaultValue("Reindex of Wiki Articles started.")
    String reindexWikiArticlesStarted();

    @Nonnull
    @DefaultValue("Reindex Wiki")
    String reindexWiki();

    @Nonnull
    @DefaultValue("Reindex of Wiki started.")
    String reindexWikiStarted();

    @Nonnull
    @DefaultValue("Synchronize tenants")
    String republishAllTenants();

    @Nonnull
    @DefaultValue("Import external user groups")
    String importExternalUserGroups();

    @Nonnull
    @DefaultValue("Migrate workstream images into drive document attachments")
    String  triggerWorkstreamImageMigration();

    /**
     * The doubled apostrophe renders as "can't"; a single one would start a quoted section and
     * change the output.
     */
    @Nonnull
    @DefaultValue("Only trigger workstream image migration if you know what you are doing! It can''t be reverted! Are you sure?")
    String  triggerWorkstreamImageMigrationConfirmation();

    @Nonnull
    @DefaultValue("Workstream image migration triggered")
    String  workstreamImageMigrationStarted();

    @Nonnull
    @DefaultValue("Compress Drive history")
    String  runDriveHistoryCompactionJob();

    @Nonnull
    @DefaultValue("Job to compress Drive history successfully started.")
    String  driveHistoryCompactionJobStarted();

    @Nonnull
    @DefaultValue("Run job to migrate notifications")
    String  runNotificationMigrationJob();

    @Nonnull
    @DefaultValue("Job to migrate notifications successfully started.")
    String  runNotificationMigrationJobStarted();

    /**
     * Heading text for the sync buttons that follow; each of them has a matching help text.
     */
    @Nonnull
    @DefaultValue("Dr. Superadmin TM")
    String syncHeader();

    @Nonnull
    @DefaultValue("Sync Permissions")
    String syncPermissions();

    @Nonnull
    @DefaultValue("Sync Chat Permissions")
    String syncChatPermissions();

    /**
     * Help text for syncPermissions, shown next to that button.
     */
    @Nonnull
    @DefaultValue("Press if users are not allowed to see e.g. Wikis, Documents or UserGroups they should see.")
    String syncPermissionsHelp();

    @Nonnull
    @DefaultValue("Press if users are not allowed to see Chat they should see.")
    String syncChatPermissionsHelp();

    /**
     * Shared completion notice used for the sync actions.
     */
    @Nonnull
    @DefaultValue("Done.")
    String done();

    @Nonnull
    @DefaultValue("Sync People")
    String syncJustPeople();

    @Nonnull
    @DefaultValue("Press if users or their attributes are not visible in people.")
    String syncJustPeopleHelp();

    @Nonnull
    @DefaultValue("Sync Just Drive")
    String syncJustDrive();

    @Nonnull
    @DefaultValue("Press if users may not see / find files in drive, entities or Workstreams.")
    String syncJustDriveHelp();

    @Nonnull
    @DefaultValue("Sync Conversation Nodes")
    String syncConversationNodes();

    /**
     * Uses a doubled apostrophe for "don't" and escaped double quotes around the syncPermissions
     * label. If that label's text changes, this help text has to be updated by hand.
     */
    @Nonnull
    @DefaultValue("Press if users don''t get real time conversation updates. "
        + "If conversations with user groups are used, also press \"Sync Permissions\"-button to ensure that all user groups participants will get real time conversations updates.")
    String syncConversationNodesHelp();


}
