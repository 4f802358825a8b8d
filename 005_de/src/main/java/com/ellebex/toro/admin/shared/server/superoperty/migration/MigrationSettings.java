package com.ellebex.toro.admin.shared.server.superoperty.migration;

import com.ellebex.superoperty.Property;
import com.google.common.collect.ImmutableSet;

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

    static final String PATH_MIGRATION = "Settings/Migration";
    /**
     * Import settings sit one level below the migration path, giving "Settings/Migration/Import".
     */
    static final String PATH_MIGRATION_IMPORT = PATH_MIGRATION + "/Import";
}
