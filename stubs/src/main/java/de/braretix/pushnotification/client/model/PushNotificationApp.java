// Stand-in for the maker's push notification client library (not served by any registry): the
// apps the push gateway can deliver to.
package de.braretix.pushnotification.client.model;

public enum PushNotificationApp {
    CHAT,
    MOBILE_NG_WRAPPER,
    MOBILE_NG_NATIVE_WRAPPER
}
