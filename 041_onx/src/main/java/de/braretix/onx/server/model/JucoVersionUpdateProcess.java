package de.braretix.onx.server.model;

/**
 * Each constant names one update process. Declaration order fixes ordinal() and the order of
 * values(), so inserting a constant shifts the ordinal of every later one, while appending at the
 * end does not. Deprecated constants stay declared because removing one makes valueOf fail for its
 * name. The trailing comma after the last constant is legal Java, so new constants can be appended
 * without touching that line.
 */
public enum JucoVersionUpdateProcess {
  REINDEX_SOLR,
  REINDEX_SOLR_ENTITIES,
  REINDEX_SOLR_CHAT,
  REINDEX_SOLR_WIKI,
  REINDEX_PROFILES_IN_COMMON_CORE,
  /**
   * Deprecated but still declared, so valueOf keeps resolving this name. The same holds for every
   * other deprecated constant below.
   */
  @Deprecated
  REINDEX_DRIVE_SEARCH,
  UPDATE_VISIBILITIES,
  @Deprecated
  PUBLISH_PERSON_CHANGE_EVENTS,
  PUBLISH_PRIVACY_SETTINGS,
  PUBLISH_JUST_ROLES,
  PUBLISH_DRIVE_CHANGES,
  /**
   * replaced by PUBLISH_ENTITY_ITEMS & PUBLISH_ENTITY_ANCHORS.
   */
  PUBLISH_DOCUMENT_ITEMS,
  PUBLISH_ENTITY_ANCHORS,
  PUBLISH_ENTITY_ITEMS,
  /**
   * All drive changes are republished with the tenant version identifier set.
   */
  PUBLISH_DRIVE_CHANGE_VERSIONS,
  PUBLISH_PERSON_EXTERNAL_IDS,
  /**
   * There needs to be a {@code justPeople} tenant version publication of all persons to make sure
   * missing attributes are set.
   */
  PUBLISH_PROFILE_ATTRIBUTES,
  /**
   * All persons need to be republished to get the roles dependent on certain permissions set.
   */
  PUBLISH_PERSON_ROLES_TO_PERMISSION,
  /**
   * Existing permission items need to be republished.
   */
  PUBLISH_PEOPLE_ITEMS_AND_PERMISSIONS,
  /**
   * On Juco startup, existing tenant configurations from LDAP will be migrated and set up in the database.
   */
  @Deprecated
  CREATE_TENANTS,
  /**
   * On startup the already existing passwords are hashed and overwritten in the database.
   */
  @Deprecated
  MIGRATE_PASSWORDS,
  /**
   * Migrate existing apps from legacy configurations.
   */
  @Deprecated
  MIGRATE_APP_CONFIG,

  /**
   * Migrate existing apps from legacy configurations with existing JustRoles to ADA.
   */
  @Deprecated
  MIGRATE_APP_CONFIG_TO_ADA,

  /**
   * Create default app configurations for new customers (without existing JustRoles)
   * while still supporting the old apps for existing customers.
   */
  SETUP_NEW_CUSTOMER_APP_CONFIGS,

  /**
   * Migrate existing picture uploads, thumbnails, custom logo and pronunciation recordings
   * to new app ID driveForWorkstream.
   */
  @Deprecated
  MIGRATE_WORKSTREAM_IMAGES_TO_DRIVE,

  /**
   * Migrate tenants from SuperLDAP to MongoDB. For the migration an additional LDAP connection needs to be set up.
   */
  @Deprecated
  MIGRATE_ALL_TENANTS,

  /**
   * Migrate the prefix from every user role of every customer from 'justroles.' to
   * 'newjust.ada.roles.'
   */
  @Deprecated
  MIGRATE_ALL_USERS_ROLE,

  /**
   * New wiki ada app is activated.
   */
  @Deprecated
  ACTIVATE_NEW_WIKI,

  /**
   * New admin ada app is activated.
   */
  @Deprecated
  ACTIVATE_ADMIN_APP,

  /**
   * Remove the character "." between id and name of conversation.
   */
  @Deprecated
  MIGRATE_CONVERSATION_ID,

  /**
   * The visibility attribute of events does no longer use legacy values, instead
   * it matches the LDAP visibility settings or is empty for default visibility.
   */
  REPUBLISH_WIKI_PERMISSIONS,

  REPUBLISH_CHAT_PERMISSIONS,

  /**
   * Execute sync of all people into the database which has the same identity as the profile store.
   * Afterwards, the database is actively synced in intervals and persons are not requested from the profile store
   * anymore.
   */
  SYNC_PEOPLE,
  /**
   * Execute sync of all external ids in the database. Afterwards, the database will
   * be actively synced in intervals
   */
  SYNC_PROFILES,

  /**
   * Migrate news documents for new person references.
   */
  @Deprecated
  MIGRATE_NEWS,

  /**
   * Migrate news documents for new person references.
   */
  MIGRATE_NEWS_MENTIONS,

  /**
   * Use updated Icon Apps in app descriptors
   */
  ADA_REPUBLISH,

  /**
   * Custom JS is no longer used.
   */
  @Deprecated
  DELETE_CUSTOM_JS,

  /**
   * The news app uses NewsDocument.legacyId to create news entities.
   *
   * After reindex, news have both legacyId (corresponds to id in old wiki solr core)
   * and id (corresponds to id in de.braretix.onx.news.news core).
   */
  REINDEX_SOLR_NEWS,

  /**
   * Mongo collection target is removed from PushTokenDBO.
   */
  @Deprecated
  MIGRATE_MOBILE_PUSH_TOKENS,

  /**
   * Use new identity provider config e.g component name.
   */
  ADA_REPUBLISH_IDP_CONFIGS,

  /**
   * Use updated app descriptors.
   */
  ADA_REPUBLISH_APPS,

  /**
   * Clean up broken image uploads for profile pictures / pronunciation recordings
   */
  PROFILE_IMAGE_CLEANUP,

  /**
   * Republish all events of the news micro services.
   */
  NEWS_REPUBLISH,
}
