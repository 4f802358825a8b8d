package de.braretix.onx.push.shared.model;

/**
 * All application types from which push registrations are supported.
 */
public enum PushAppName {
    /**
     * Every constant needs a case in PushTargetApp.getPushNotificationApp, or that method throws.
     */
    MOBILE_NG_WRAPPER, MOBILE_NG_NATIVE_WRAPPER, CHAT
}
