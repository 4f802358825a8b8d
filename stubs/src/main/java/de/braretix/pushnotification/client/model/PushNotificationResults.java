// Stand-in for the maker's push notification client library (not served by any registry): the
// push gateway's answer to a batch of notifications.
package de.braretix.pushnotification.client.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.util.Map;
import java.util.UUID;

import org.jspecify.annotations.Nullable;

/**
 * JSON: {@code {"maxNotificationCountPerRequest": 50, "notificationResults": {"<id>": "SUCCESS", ...}}},
 * the results keyed by the id of each sent notification.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PushNotificationResults {

    private final int _maxNotificationCountPerRequest;

    private final Map<UUID, PushNotificationResult> _notificationResults;

    @JsonCreator
    public PushNotificationResults(
            @JsonProperty("maxNotificationCountPerRequest") final int maxNotificationCountPerRequest,
            @JsonProperty("notificationResults") final @Nullable Map<UUID, PushNotificationResult> notificationResults) {
        _maxNotificationCountPerRequest = maxNotificationCountPerRequest;
        _notificationResults = notificationResults != null ? Map.copyOf(notificationResults) : Map.of();
    }

    /**
     * How many notifications the gateway accepts in one request.
     */
    @JsonProperty("maxNotificationCountPerRequest")
    public int getMaxNotificationCountPerRequest() {
        return _maxNotificationCountPerRequest;
    }

    @JsonProperty("notificationResults")
    public Map<UUID, PushNotificationResult> getNotificationResults() {
        return _notificationResults;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("maxNotificationCountPerRequest", _maxNotificationCountPerRequest)
                .add("notificationResults", _notificationResults)
                .toString();
    }
}
