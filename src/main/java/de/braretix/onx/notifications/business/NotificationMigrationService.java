/*
 * Declares one void, argument-free operation, so callers get no result back from it.
 */
package de.braretix.onx.notifications.business;

public interface NotificationMigrationService {
  void startMigrate();
}
