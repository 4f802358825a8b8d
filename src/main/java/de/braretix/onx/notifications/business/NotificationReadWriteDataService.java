/*
 * Combines the read and write interfaces into one type.
 */
package de.braretix.onx.notifications.business;

public interface NotificationReadWriteDataService extends NotificationReadDataService, NotificationWriteDataService {
}
