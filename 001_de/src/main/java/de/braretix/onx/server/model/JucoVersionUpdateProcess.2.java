/*
 * Lists the named steps of a version update as bare constants with no fields or behaviour. Three
 * of them carry @Deprecated, so using them gives compiler warnings, but they stay in the list,
 * which keeps every later constant's name and ordinal position unchanged.
 */
package de.braretix.onx.server.model;

/**
 * Steps for updating the app's version.
 *
 */
public enum JucoVersionUpdateProcess {
    REINDEX_SOLR,
    REINDEX_SOLR_ENTITIES,
    REINDEX_SOLR_CHAT,
    REINDEX_SOLR_WIKI,
    REINDEX_PROFILES_IN_COMMON_CORE,
    @Deprecated
    REINDEX_DRIVE_SEARCH, // no longer used
    UPDATE_VISIBILITIES,
    PUBLISH_PERSON_CHANGE_EVENTS,
    PUBLISH_PRIVACY_SETTINGS,
    PUBLISH_JUST_ROLES,
    PUBLISH_DRIVE_CHANGES,
    PUBLISH_DOCUMENT_ITEMS,
    PUBLISH_ENTITY_ANCHORS,
    PUBLISH_ENTITY_ITEMS,
    PUBLISH_DRIVE_CHANGE_VERSIONS,
    PUBLISH_PERSON_EXTERNAL_IDS,
    PUBLISH_PROFILE_ATTRIBUTES,
    PUBLISH_PERSON_ROLES_TO_PERMISSION,
    PUBLISH_PEOPLE_ITEMS_AND_PERMISSIONS,
    @Deprecated
    CREATE_TENANTS,
    MIGRATE_PASSWORDS,
    @Deprecated
    MIGRATE_APP_CONFIG,
    SETUP_NEW_CUSTOMER_APP_CONFIGS,
    MIGRATE_WORKSTREAM_IMAGES_TO_DRIVE,
    MIGRATE_ALL_TENANTS,
    MIGRATE_ALL_USERS_ROLE,
    ACTIVATE_NEW_WIKI,
    ACTIVATE_ADMIN_APP,
    MIGRATE_CONVERSATION_ID,
    REPUBLISH_WIKI_PERMISSIONS,
    SYNC_PEOPLE,
    MIGRATE_NEWS,
    /**
     * Java allows the comma before the semicolon, so a new step can be added after this one
     * without editing this line.
     */
    ADA_REPUBLISH, ;
}
