// Stand-in for the maker's push notification client library (not served by any registry): the
// reasons the push gateway gives when it rejects a login.
package de.braretix.pushnotification.client.model.error;

public enum ErrorCode {
    LICENSE_EXPIRED,
    LICENSE_INVALID
}
