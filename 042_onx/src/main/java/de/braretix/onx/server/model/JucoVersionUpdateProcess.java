package de.braretix.onx.server.model;

/**
 * Enumeration for {@link JucoUpdateService} processes.
 * <p>
 * The name of these enum values are saved in the database, thus you must never
 * alter existing enum values.
 * </p>
 */
public enum JucoVersionUpdateProcess
{
	/**
	 * Update all solr collections.
	 */
	REINDEX_SOLR,
	/**
	 * Re-index new entity engine.
	 */
	REINDEX_SOLR_ENTITIES,
	/**
	 * Re-index chat search.
	 */
	REINDEX_SOLR_CHAT,
	/**
	 * Re-index wiki search.
	 */
	REINDEX_SOLR_WIKI,
	/**
	 * Transfer dictionary data into common core.
	 */
	REINDEX_PROFILES_IN_COMMON_CORE,
	/**
	 * Unused value.
	 */
	@Deprecated
	REINDEX_DRIVE_SEARCH,
	/**
	 * Update all missing entity visibilities.
	 */
	UPDATE_VISIBILITIES,
	/**
	 * Republishes person change events.
	 */
	@Deprecated
	PUBLISH_PERSON_CHANGE_EVENTS,
	/**
	 * Publishes privacy settings
	 */
	PUBLISH_PRIVACY_SETTINGS,
	/**
	 * Publishes Just Roles
	 */
	PUBLISH_JUST_ROLES,
	/**
	 * Republishes change log items for entity-like stuff - like Dr.Ive files,
	 * attachments in news, comments and wiki pages.
	 */
	PUBLISH_DRIVE_CHANGES,
	/**
	 * Republishing all {@link de.braretix.onx.common.shared.server.list.SecuredListItemRootEntity SecuredListItemRootEntities} of type
	 * {@link de.braretix.onx.document.integration.persistence.model.Document Document}, meaning their permissions are
	 * recalculated into {@link PermittedPersonItem} if necessary.
	 */
	PUBLISH_DOCUMENT_ITEMS,
	/**
	 * Republishes all permissions by user-change timestamps of entity anchors.
	 */
	PUBLISH_ENTITY_ANCHORS,
	/**
	 * Republishing all {@link de.braretix.onx.common.shared.server.list.SecuredListItemRootEntity SecuredListItemRootEntities},
	 * meaning their permissions are recalculated into
	 * {@link PermittedPersonItem} if necessary.
	 */
	PUBLISH_ENTITY_ITEMS,
	/**
	 * Republishes document-like {@link de.braretix.onx.tracking.integration.persistence.model.DriveChangeVersion
	 * DriveChangeVersions} by user-change timestamp ID, so that everybody
	 * receives them again.
	 */
	PUBLISH_DRIVE_CHANGE_VERSIONS,
	/**
	 * Republishes only {@link PersonExternalId PersonExternalIds} by updating
	 * the user change timestamp for the corresponding entities.
	 */
	PUBLISH_PERSON_EXTERNAL_IDS,
	/**
	 * Republishes profile attributes by updating the user change timestamp for
	 * the corresponding entities.
	 */
	PUBLISH_PROFILE_ATTRIBUTES,
	/**
	 * Republishes only {@link PersonRole PersonRoles} by updating the user
	 * change timestamp for all permissions involving roles.
	 */
	PUBLISH_PERSON_ROLES_TO_PERMISSION,
	/**
	 * Republishes all profiles and {@link de.braretix.onx.common.shared.server.list.SecuredListItemRootEntity
	 * SecuredListItemRootEntities} and calculates {@link PermittedPersonItem
	 * PermittedPersonItems}.
	 */
	PUBLISH_PEOPLE_ITEMS_AND_PERMISSIONS,
	/**
	 * Create possibly missing tenant IDs.
	 */
	@Deprecated
	CREATE_TENANTS,
	/**
	 * Migrate passwords to {@link ProfileId IDs}.
	 */
	@Deprecated
	MIGRATE_PASSWORDS,
	/**
	 * Migrate application config for all tenants by scanning all app_config*
	 * tables.
	 */
	@Deprecated
	MIGRATE_APP_CONFIG,
	/**
	 * Migrate application config from default workstream (with all apps) to ADA
	 * configuration, reading all tenants with all their app configs (that also
	 * contain the one from the default workstream).
	 */
	@Deprecated
	MIGRATE_APP_CONFIG_TO_ADA,
	/**
	 * Set up basic app configurations for a new customer.
	 */
	SETUP_NEW_CUSTOMER_APP_CONFIGS,
	/**
	 * Migrate {@link DocumentHeader documents} to Dr.Ive.
	 */
	@Deprecated
	MIGRATE_WORKSTREAM_IMAGES_TO_DRIVE,
	/**
	 * Copies all data of all tenants to the new structure.
	 */
	@Deprecated
	MIGRATE_ALL_TENANTS,
	/**
	 * Deprecated, but kept because these names are stored in the database. Renaming or removing
	 * the constant would break reading back any stored row that holds this name, since
	 * Enum.valueOf throws IllegalArgumentException for an unknown name.
	 */
	@Deprecated
	MIGRATE_ALL_USERS_ROLE,
	/**
	 * Deprecated and kept only so that stored rows with this name still resolve. Don't rename or
	 * delete it. New code should not start this process.
	 */
	@Deprecated
	ACTIVATE_NEW_WIKI,
	/**
	 * Set up admin app configuration for a customer.
	 */
	@Deprecated
	ACTIVATE_ADMIN_APP,
	/**
	 * Deprecated, like the constants above. Its name may still be in stored process rows, so it
	 * has to stay spelled exactly as it is.
	 */
	@Deprecated
	MIGRATE_CONVERSATION_ID,
	/**
	 * Republish permissions for wiki pages.
	 */
	REPUBLISH_WIKI_PERMISSIONS,
	/**
	 * Republish permissions for chats.
	 */
	REPUBLISH_CHAT_PERMISSIONS,
	/**
	 * Republish {@link PersonItem PersonItems} for every profile.
	 */
	SYNC_PEOPLE,
	/**
	 * Republish {@link PersonItem PersonItems} for every profile.
	 */
	SYNC_PROFILES,
	/**
	 * Migrate news into dr.iVE:
	 * <ul>
	 * <li>Add an News instance in the References field of the NewsEntry
	 * instances with type={@link NewsType#ARTICLE} that have had no
	 * corresponding instances in {@link NewsEntryInstance} before</li>
	 * <li>Migrate image attachments to new dr.iVE documents</li>
	 * <ul>
	 * <li>Create a Document on the news' entityFolder, referencing this News
	 * instance and containing this image attachment</li>
	 * <li>Mark the corresponding {@link EntityAttachment} as migrated and
	 * preserve its "filename" in {@link #name}</li>
	 * <li>Upload the image to dr.iVE</li>
	 * </ul>
	 * </ul>
	 */
	@Deprecated
	MIGRATE_NEWS,
	/**
	 * Re-publish ADA configurations and related data for apps and idp configs.
	 */
	ADA_REPUBLISH,
	/**
	 * Delete all custom js-config files (JustConfig.js and Essence.js) from
	 * Dr.Ive, and set the {@link OrganizationThemeConfigurationItem
	 * organization theme link} value from {@link LinkType#FUSION_CUSTOM_JS} to
	 * {@link LinkType#FUSION_THEME_STANDARD}.
	 */
	@Deprecated
	DELETE_CUSTOM_JS,
	/**
	 * Re-index the news based on {@link NewsSettings#NEWS_2} data.
	 */
	REINDEX_SOLR_NEWS,
	/**
	 * Migrate legacy mobile push tokens to PersonDevice instances.
	 */
	@Deprecated
	MIGRATE_MOBILE_PUSH_TOKENS,

	/**
	 * Re-publish ADA configurations and related data for idp configs.
	 */
	ADA_REPUBLISH_IDP_CONFIGS,
	/**
	 * Re-publish ADA configurations and related data for apps.
	 */
	ADA_REPUBLISH_APPS,
	/**
	 * Clean up unused profile image drive folders.
	 */
	PROFILE_IMAGE_CLEANUP,
	/**
	 * Re-publish news.
	 */
	NEWS_REPUBLISH;
}
