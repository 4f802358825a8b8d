package com.ellebex.toro.admin.shared.server.superoperty.migration;

import com.ellebex.superoperty.Property;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityId;

/**
 * Switches and schedules that control how users, groups and persons are imported during migration.
 */
public interface MigrationSettings {

    /**
     * @return <tt>true</tt> if users and user groups import should be enabled
     */
    boolean isImportUserGroupsEnabled();

	/**
	 * @return <tt>true</tt> if person import should be enabled
	 */
	boolean isImportPersonsEnabled();
	
	/**
     * @return <tt>true</tt> if field mappings stored in database should be used for person import
     */
    boolean isPersonImportFieldMappingsFromDatabaseEnabled();
	
	/**
	 * @return defines the cron expression that triggers checking import queue
	 */
	Property getImportQueueCronJobExpressionProperty();

	/**
	 * The expression is a plain String here; the same setting is also exposed as a Property by
	 * getImportQueueCronJobExpressionProperty.
	 */
	String getImportQueueCronJobExpression();

	/**
     * @return size of batch used for import
     */
    int getMigrationBatchSize();
	
	/**
     * @return defines if not imported users should be deactivated
     */
    boolean isDeactivateNotImportedUsersEnabled();
    
    
    /**
     * @return defines the number of days after which not imported users are deactivated
     */
    int getDeactivateNotImportedUsersAfterDays();

    /**
     * @return defines the cron expression for when to deactivate not imported users
     */
    Property getDeactivateNotImportedUsersCronJobExpressionProperty();

    /**
     * Immutable, so callers cannot add roles to the returned set.
     */
    ImmutableSet<String> getImportDefaultStaticRoles();

    /**
     * Default set of groups to join for newly imported users
     */
    ImmutableSet<EntityId> getImportMembershipDefaultEntityIds();

    /**
     * Default set of groups to grant passive follow for newly imported users
     */
    ImmutableSet<EntityId> getImportPassiveSubscriptionDefaultEntityIds();

    /**
     * Default set of groups to grant recommended follow for newly imported users
     */
    ImmutableSet<EntityId> getImportRecommendedSubscriptionDefaultEntityIds();

    /**
     * @return quartz style cron expression of the LDAP export in human-readable form
     */
    String getLdapExportCronJobExpression();

    /**
     * The LDAP export cron as Property, while getLdapExportCronJobExpression returns a String.
     */
    Property getLdapExportCronJobExpressionProperty();

    static final String PATH_MIGRATION = "Settings/Migration";
    /**
     * Import settings sit one level below the migration path, giving "Settings/Migration/Import".
     */
    static final String PATH_MIGRATION_IMPORT = PATH_MIGRATION + "/Import";
}
