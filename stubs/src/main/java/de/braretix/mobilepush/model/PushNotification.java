// Stand-in for the maker's mobile push library (not served by any registry): a mobile push as
// published by the notification service on the push topic.
package de.braretix.mobilepush.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.notificationclient.model.NotificationType;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jspecify.annotations.Nullable;

/**
 * Immutable. Titles and texts come per locale, each with a fallback for locales not listed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PushNotification {

    private final UUID _id;
    private final String _appId;
    private final @Nullable NotificationType _type;
    private final @Nullable String _targetId;
    private final Map<Locale, String> _localizedTitle;
    private final @Nullable String _fallbackTitle;
    private final Map<Locale, String> _localizedText;
    private final @Nullable String _fallbackText;
    private final Set<PushReceiver> _receivers;

    @JsonCreator
    public PushNotification(
            @JsonProperty("id") final UUID id,
            @JsonProperty("appId") final String appId,
            @JsonProperty("type") final @Nullable NotificationType type,
            @JsonProperty("targetId") final @Nullable String targetId,
            @JsonProperty("localizedTitle") final @Nullable Map<Locale, String> localizedTitle,
            @JsonProperty("fallbackTitle") final @Nullable String fallbackTitle,
            @JsonProperty("localizedText") final @Nullable Map<Locale, String> localizedText,
            @JsonProperty("fallbackText") final @Nullable String fallbackText,
            @JsonProperty("receivers") final @Nullable Set<PushReceiver> receivers) {
        _id = id;
        _appId = appId;
        _type = type;
        _targetId = targetId;
        _localizedTitle = localizedTitle != null ? Map.copyOf(localizedTitle) : Map.of();
        _fallbackTitle = fallbackTitle;
        _localizedText = localizedText != null ? Map.copyOf(localizedText) : Map.of();
        _fallbackText = fallbackText;
        _receivers = receivers != null ? Set.copyOf(receivers) : Set.of();
    }

    @JsonProperty("id")
    public UUID getId() {
        return _id;
    }

    /**
     * Id of the app the notification belongs to.
     */
    @JsonProperty("appId")
    public String getAppId() {
        return _appId;
    }

    @JsonProperty("type")
    public @Nullable NotificationType getType() {
        return _type;
    }

    /**
     * Id of the item the notification is about, if any.
     */
    @JsonProperty("targetId")
    public @Nullable String getTargetId() {
        return _targetId;
    }

    @JsonProperty("localizedTitle")
    public Map<Locale, String> getLocalizedTitle() {
        return _localizedTitle;
    }

    @JsonProperty("fallbackTitle")
    public @Nullable String getFallbackTitle() {
        return _fallbackTitle;
    }

    @JsonProperty("localizedText")
    public Map<Locale, String> getLocalizedText() {
        return _localizedText;
    }

    @JsonProperty("fallbackText")
    public @Nullable String getFallbackText() {
        return _fallbackText;
    }

    @JsonProperty("receivers")
    public Set<PushReceiver> getReceivers() {
        return _receivers;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("appId", _appId)
                .add("type", _type)
                .add("targetId", _targetId)
                .add("receivers", _receivers)
                .toString();
    }
}
