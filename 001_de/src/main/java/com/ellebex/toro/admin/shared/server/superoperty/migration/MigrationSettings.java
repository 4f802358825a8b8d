package com.ellebex.toro.admin.shared.server.superoperty.migration;

import com.ellebex.superoperty.Property;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

/**
 * Settings relating to the data migration subsystem.
 */
public interface MigrationSettings
{
  /**
   * Starts with Settings.BASEPATH. The import and export paths are built from this constant, so
   * changing it moves all three.
   */
  String PATH_MIGRATION = "Settings/Migration";

  /**
   * Evaluates to "Settings/Migration/Import"; the export path below follows the same scheme.
   */
  String PATH_MIGRATION_IMPORT = PATH_MIGRATION + "/Import";
  String PATH_MIGRATION_EXPORT = PATH_MIGRATION + "/Export";

  /**
   * Import persons are available.
   */
  boolean isImportPersonsEnabled();

  /**
   * User group import is available.
   */
  boolean isImportUserGroupsEnabled();

  /**
   * @return quartz style cron expression in human-readable form
   */
  String getImportQueueCronJobExpression();

  /**
   * Returns the Property for the import queue cron, while getImportQueueCronJobExpression returns
   * a String.
   */
  Property getImportQueueCronJobExpressionProperty();

  /**
   * Size of a batch to import / export in a task
   */
  int getMigrationBatchSize();

  /**
   * Default set of groups to join for newly imported users
   */
  @Nonnull
  ImmutableSet<EntityId> getImportMembershipDefaultEntityIds();

  /**
   * Default set of groups to grant passive follow for newly imported users
   */
  @Nonnull
  ImmutableSet<EntityId> getImportPassiveSubscriptionDefaultEntityIds();

  /**
   * Default set of groups to grant recommended follow for newly imported users
   */
  @Nonnull
  ImmutableSet<EntityId> getImportRecommendedSubscriptionDefaultEntityIds();

  /**
   * Default set of static roles for newly imported users
   */
  @Nonnull
  ImmutableSet<String> getImportDefaultStaticRoles();

  /**
   * @return quartz style cron expression in human-readable form
   */
  @Nonnull
  String getLdapExportCronJobExpression();

  /**
   * Never null; returns the Property for the LDAP export cron, while
   * getLdapExportCronJobExpression returns a String.
   */
  @Nonnull
  Property getLdapExportCronJobExpressionProperty();
}
