/*
 * Write side of the migration status; by the class-level annotation, the status argument is
 * non-null by default.
 */
package de.braretix.onx.notifications.business;

import de.braretix.onx.notifications.business.model.NotificationMigrationStatus;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface NotificationWriteDataService {
  void setNotificationMigrationStatus(NotificationMigrationStatus status);
}
