/*
 * Declares a closed set of named update processes as enum constants with no fields or methods;
 * deprecated constants stay declared beside active ones, so valueOf lookups by name and each
 * constant's ordinal stay stable.
 */
package de.braretix.onx.server.model;

/**
 * Ordinals follow declaration order, so REINDEX_SOLR is 0 and REINDEX_SOLR_ENTITIES is 1; removing
 * or reordering any constant shifts the ordinal of every constant after it.
 */
public enum JucoVersionUpdateProcess
{
    @Deprecated
    REINDEX_SOLR,
    @Deprecated
    REINDEX_SOLR_ENTITIES,
    REINDEX_SOLR_CHAT,
    REINDEX_SOLR_WIKI,
    @Deprecated
    REINDEX_PROFILES_IN_COMMON_CORE,
    @Deprecated
    REINDEX_DRIVE_SEARCH,
    @Deprecated
    UPDATE_VISIBILITIES,
    @Deprecated
    PUBLISH_PERSON_CHANGE_EVENTS,
    PUBLISH_PRIVACY_SETTINGS,
    PUBLISH_JUST_ROLES,
    @Deprecated
    PUBLISH_DRIVE_CHANGES,
    @Deprecated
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
    @Deprecated
    MIGRATE_PASSWORDS,
    @Deprecated
    MIGRATE_APP_CONFIG,
    @Deprecated
    MIGRATE_APP_CONFIG_TO_ADA,
    SETUP_NEW_CUSTOMER_APP_CONFIGS,
    @Deprecated
    MIGRATE_WORKSTREAM_IMAGES_TO_DRIVE,
    @Deprecated
    MIGRATE_ALL_TENANTS,

    @Deprecated
    MIGRATE_ALL_USERS_ROLE,
    @Deprecated
    ACTIVATE_NEW_WIKI,
    @Deprecated
    ACTIVATE_ADMIN_APP,
    @Deprecated
    MIGRATE_CONVERSATION_ID,
    REPUBLISH_WIKI_PERMISSIONS,
    REPUBLISH_CHAT_PERMISSIONS,

    @Deprecated
    SYNC_CHAT_DRIVE_ITEMS,

    SYNC_WIKI_DRIVE_ITEMS,

    SYNC_PEOPLE,

    SYNC_PROFILES,

    @Deprecated
    MIGRATE_NEWS,

    @Deprecated
    MIGRATE_NEWS_MENTIONS,

    ADA_REPUBLISH,

    @Deprecated
    DELETE_CUSTOM_JS,

    REINDEX_SOLR_NEWS,

    @Deprecated
    MIGRATE_MOBILE_PUSH_TOKENS,

    ADA_REPUBLISH_IDP_CONFIGS,
    ADA_REPUBLISH_APPS,
    PROFILE_IMAGE_CLEANUP,
    NEWS_REPUBLISH,

    @Deprecated
    DRIVE_PUBLIC_LINKS_TOGGLE,

    @Deprecated
    ENABLE_NEXT_SEARCH,

    REINDEX_JUST_SOCIAL,
    REINDEX_EMBEDDINGS,
    REINDEX_JUST_SOCIAL_AND_ONLY_DRIVE_META_DATA,
    REINDEX_JUST_SOCIAL_CHAT,
    /**
     * Adding a constant after this last one leaves the ordinals of all earlier constants
     * unchanged.
     */
    REPUBLISH_IMPORT_SERVICE_USER_GROUPS,
}
