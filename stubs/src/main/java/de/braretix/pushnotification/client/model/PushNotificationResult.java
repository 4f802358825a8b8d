// Stand-in for the maker's push notification client library (not served by any registry): the
// push gateway's outcome for one notification.
package de.braretix.pushnotification.client.model;

public enum PushNotificationResult {
    /** Handed on to FCM or APNs. */
    SUCCESS,
    /** Not sent this time, may be sent again later. */
    SKIPPED,
    /** The device token is no longer valid; the receiver should be removed. */
    INVALID_TOKEN,
    /** Sending failed; may be retried. */
    ERROR
}
