// Stand-in for the maker's notification client library (not served by any registry): one
// notification in a notification mail, as the notification service sends it.
package de.braretix.notificationclient.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;

import java.time.Instant;
import java.util.Locale;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/**
 * The mail texts (author, container name, replacement text) are optional; a replacement text, when
 * given, stands for the notification text in mails.
 */
public final class NotificationMailItem {

    private final String _appId;
    private final Instant _timestamp;
    private final String _defaultTitle;
    private final ImmutableMap<Locale, String> _localizedTitle;
    private final @Nullable String _defaultText;
    private final @Nullable ImmutableMap<Locale, String> _localizedText;
    private final @Nullable String _defaultSecondaryText;
    private final @Nullable ImmutableMap<Locale, String> _localizedSecondaryText;
    private final @Nullable String _mailAuthorName;
    private final @Nullable String _defaultMailContainerName;
    private final @Nullable ImmutableMap<Locale, String> _localizedMailContainerName;
    private final @Nullable String _defaultMailReplacementText;
    private final @Nullable ImmutableMap<Locale, String> _localizedMailReplacementText;

    @JsonCreator
    public NotificationMailItem(@JsonProperty("appId") final String appId,
                                @JsonProperty("timestamp") final Instant timestamp,
                                @JsonProperty("defaultTitle") final String defaultTitle,
                                @JsonProperty("localizedTitle") final @Nullable Map<Locale, String> localizedTitle,
                                @JsonProperty("defaultText") final @Nullable String defaultText,
                                @JsonProperty("localizedText") final @Nullable Map<Locale, String> localizedText,
                                @JsonProperty("defaultSecondaryText") final @Nullable String defaultSecondaryText,
                                @JsonProperty("localizedSecondaryText") final @Nullable Map<Locale, String> localizedSecondaryText,
                                @JsonProperty("mailAuthorName") final @Nullable String mailAuthorName,
                                @JsonProperty("defaultMailContainerName") final @Nullable String defaultMailContainerName,
                                @JsonProperty("localizedMailContainerName") final @Nullable Map<Locale, String> localizedMailContainerName,
                                @JsonProperty("defaultMailReplacementText") final @Nullable String defaultMailReplacementText,
                                @JsonProperty("localizedMailReplacementText") final @Nullable Map<Locale, String> localizedMailReplacementText) {
        _appId = appId;
        _timestamp = timestamp;
        _defaultTitle = defaultTitle;
        _localizedTitle = localizedTitle == null ? ImmutableMap.of() : ImmutableMap.copyOf(localizedTitle);
        _defaultText = defaultText;
        _localizedText = copy(localizedText);
        _defaultSecondaryText = defaultSecondaryText;
        _localizedSecondaryText = copy(localizedSecondaryText);
        _mailAuthorName = mailAuthorName;
        _defaultMailContainerName = defaultMailContainerName;
        _localizedMailContainerName = copy(localizedMailContainerName);
        _defaultMailReplacementText = defaultMailReplacementText;
        _localizedMailReplacementText = copy(localizedMailReplacementText);
    }

    private static @Nullable ImmutableMap<Locale, String> copy(final @Nullable Map<Locale, String> map) {
        return map == null ? null : ImmutableMap.copyOf(map);
    }

    public String getAppId() {
        return _appId;
    }

    public Instant getTimestamp() {
        return _timestamp;
    }

    public String getDefaultTitle() {
        return _defaultTitle;
    }

    public ImmutableMap<Locale, String> getLocalizedTitle() {
        return _localizedTitle;
    }

    public @Nullable String getDefaultText() {
        return _defaultText;
    }

    public @Nullable ImmutableMap<Locale, String> getLocalizedText() {
        return _localizedText;
    }

    public @Nullable String getDefaultSecondaryText() {
        return _defaultSecondaryText;
    }

    public @Nullable ImmutableMap<Locale, String> getLocalizedSecondaryText() {
        return _localizedSecondaryText;
    }

    public @Nullable String getMailAuthorName() {
        return _mailAuthorName;
    }

    public @Nullable String getDefaultMailContainerName() {
        return _defaultMailContainerName;
    }

    public @Nullable ImmutableMap<Locale, String> getLocalizedMailContainerName() {
        return _localizedMailContainerName;
    }

    public @Nullable String getDefaultMailReplacementText() {
        return _defaultMailReplacementText;
    }

    public @Nullable ImmutableMap<Locale, String> getLocalizedMailReplacementText() {
        return _localizedMailReplacementText;
    }
}
