// Stand-in for the maker's push notification client library (not served by any registry): one
// APNs notification as sent to the push gateway.
package de.braretix.pushnotification.client.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.util.Map;
import java.util.UUID;

import org.jspecify.annotations.Nullable;

/**
 * Immutable. Sent as JSON with the property names below; absent values are left out. A visible
 * notification has title/body (and mutableContent set), a silent one only contentAvailable.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApnsPushNotification {

    private final UUID _id;
    private final String _token;
    private final PushNotificationApp _app;
    private final String _type;
    private final @Nullable String _title;
    private final @Nullable String _subtitle;
    private final @Nullable String _body;
    private final @Nullable Integer _badge;
    private final @Nullable String _threadId;
    private final @Nullable String _category;
    private final boolean _contentAvailable;
    private final boolean _mutableContent;
    private final @Nullable String _sound;
    private final @Nullable Map<String, String> _customProperties;

    @JsonCreator
    public ApnsPushNotification(
            @JsonProperty("id") final UUID id,
            @JsonProperty("token") final String token,
            @JsonProperty("app") final PushNotificationApp app,
            @JsonProperty("type") final String type,
            @JsonProperty("title") final @Nullable String title,
            @JsonProperty("subtitle") final @Nullable String subtitle,
            @JsonProperty("body") final @Nullable String body,
            @JsonProperty("badge") final @Nullable Integer badge,
            @JsonProperty("threadId") final @Nullable String threadId,
            @JsonProperty("category") final @Nullable String category,
            @JsonProperty("contentAvailable") final boolean contentAvailable,
            @JsonProperty("mutableContent") final boolean mutableContent,
            @JsonProperty("sound") final @Nullable String sound,
            @JsonProperty("customProperties") final @Nullable Map<String, String> customProperties) {
        _id = id;
        _token = token;
        _app = app;
        _type = type;
        _title = title;
        _subtitle = subtitle;
        _body = body;
        _badge = badge;
        _threadId = threadId;
        _category = category;
        _contentAvailable = contentAvailable;
        _mutableContent = mutableContent;
        _sound = sound;
        _customProperties = customProperties;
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

    @JsonProperty("subtitle")
    public @Nullable String getSubtitle() {
        return _subtitle;
    }

    @JsonProperty("body")
    public @Nullable String getBody() {
        return _body;
    }

    @JsonProperty("badge")
    public @Nullable Integer getBadge() {
        return _badge;
    }

    @JsonProperty("threadId")
    public @Nullable String getThreadId() {
        return _threadId;
    }

    @JsonProperty("category")
    public @Nullable String getCategory() {
        return _category;
    }

    @JsonProperty("contentAvailable")
    public boolean isContentAvailable() {
        return _contentAvailable;
    }

    @JsonProperty("mutableContent")
    public boolean isMutableContent() {
        return _mutableContent;
    }

    @JsonProperty("sound")
    public @Nullable String getSound() {
        return _sound;
    }

    @JsonProperty("customProperties")
    public @Nullable Map<String, String> getCustomProperties() {
        return _customProperties;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("app", _app)
                .add("type", _type)
                .add("title", _title)
                .add("badge", _badge)
                .add("contentAvailable", _contentAvailable)
                .toString();
    }
}
