// Stand-in for the maker's push notification client library (not served by any registry): one
// FCM notification as sent to the push gateway.
package de.braretix.pushnotification.client.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.util.Map;
import java.util.UUID;

import org.jspecify.annotations.Nullable;

/**
 * Immutable. Sent as JSON with the property names below; absent values are left out.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FcmPushNotification {

    private final UUID _id;
    private final String _token;
    private final PushNotificationApp _app;
    private final String _type;
    private final @Nullable String _title;
    private final @Nullable String _message;
    private final int _unreadCount;
    private final @Nullable Map<String, String> _payloadData;

    @JsonCreator
    public FcmPushNotification(
            @JsonProperty("id") final UUID id,
            @JsonProperty("token") final String token,
            @JsonProperty("app") final PushNotificationApp app,
            @JsonProperty("type") final String type,
            @JsonProperty("title") final @Nullable String title,
            @JsonProperty("message") final @Nullable String message,
            @JsonProperty("unreadCount") final int unreadCount,
            @JsonProperty("payloadData") final @Nullable Map<String, String> payloadData) {
        _id = id;
        _token = token;
        _app = app;
        _type = type;
        _title = title;
        _message = message;
        _unreadCount = unreadCount;
        _payloadData = payloadData;
    }

    @JsonProperty("id")
    public UUID getId() {
        return _id;
    }

    @JsonProperty("token")
    public String getToken() {
        return _token;
    }

    @JsonProperty("app")
    public PushNotificationApp getApp() {
        return _app;
    }

    @JsonProperty("type")
    public String getType() {
        return _type;
    }

    @JsonProperty("title")
    public @Nullable String getTitle() {
        return _title;
    }

    @JsonProperty("message")
    public @Nullable String getMessage() {
        return _message;
    }

    @JsonProperty("unreadCount")
    public int getUnreadCount() {
        return _unreadCount;
    }

    @JsonProperty("payloadData")
    public @Nullable Map<String, String> getPayloadData() {
        return _payloadData;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("app", _app)
                .add("type", _type)
                .add("title", _title)
                .add("unreadCount", _unreadCount)
                .toString();
    }
}
