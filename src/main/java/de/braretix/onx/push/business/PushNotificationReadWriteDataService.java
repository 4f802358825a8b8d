/*
 * Joins the read and write data-service contracts into one type.
 */
package de.braretix.onx.push.business;

public interface PushNotificationReadWriteDataService
		extends PushNotificationReadDataService, PushNotificationWriteDataService {
	// combined interface
}
