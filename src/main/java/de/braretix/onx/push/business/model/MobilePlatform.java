/*
 * Mobile platforms a push token targets; the migration maps FCM to ANDROID and APNS to IOS.
 */
package de.braretix.onx.push.business.model;

public enum MobilePlatform {

	ANDROID,
	IOS
}
