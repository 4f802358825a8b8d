/*
 * Read side of the migration status: one getter, kept apart from the setter.
 */
package de.braretix.onx.notifications.business;

import de.braretix.onx.notifications.business.model.NotificationMigrationStatus;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface NotificationReadDataService {
  /**
   * Per the annotation, implementations should not return null here.
   */
  @Nonnull
  NotificationMigrationStatus getNotificationMigrationStatus();
}
