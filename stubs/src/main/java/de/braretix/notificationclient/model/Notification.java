// Stand-in for the maker's notification client library (not served by any registry): one
// notification for the notification service, built with a builder and sent as JSON.
package de.braretix.notificationclient.model;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.time.Instant;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jspecify.annotations.Nullable;

/**
 * Receivers are profile ids in their string form. Each notification gets a random id when built.
 */
public final class Notification {

    private final UUID _id;
    private final UUID _tenantId;
    private final String _appId;
    private final String _defaultTitle;
    private final String _defaultText;
    private final NotificationType _type;
    private final ImmutableSet<String> _receivers;
    private final Instant _timestamp;
    private final ImmutableMap<Locale, String> _localizedTitle;
    private final ImmutableMap<Locale, String> _localizedText;
    private final @Nullable String _defaultSecondaryText;
    private final @Nullable String _targetId;
    private final @Nullable String _payload;
    private final boolean _withoutPush;

    private Notification(final Builder builder) {
        _id = UUID.randomUUID();
        _tenantId = builder._tenantId;
        _appId = builder._appId;
        _defaultTitle = builder._defaultTitle;
        _defaultText = builder._defaultText;
        _type = builder._type;
        _receivers = ImmutableSet.copyOf(builder._receivers);
        _timestamp = builder._timestamp != null ? builder._timestamp : Instant.now();
        _localizedTitle = ImmutableMap.copyOf(builder._localizedTitle);
        _localizedText = ImmutableMap.copyOf(builder._localizedText);
        _defaultSecondaryText = builder._defaultSecondaryText;
        _targetId = builder._targetId;
        _payload = builder._payload;
        _withoutPush = builder._withoutPush;
    }

    public static Builder builder(final UUID tenantId, final String appId, final String defaultTitle, final String defaultText,
                                  final NotificationType type) {
        return new Builder(tenantId, appId, defaultTitle, defaultText, type);
    }

    /**
     * A builder holding all values of this notification; the built copy gets a new id.
     */
    public Builder toBuilder() {
        return new Builder(_tenantId, _appId, _defaultTitle, _defaultText, _type)
            .withReceivers(_receivers)
            .withTimestamp(_timestamp)
            .withLocalizedTitle(_localizedTitle)
            .withLocalizedText(_localizedText)
            .withDefaultSecondaryText(_defaultSecondaryText)
            .withTargetId(_targetId)
            .withPayload(_payload)
            .withWithoutPush(_withoutPush);
    }

    public UUID getId() {
        return _id;
    }

    public UUID getTenantId() {
        return _tenantId;
    }

    public String getAppId() {
        return _appId;
    }

    public String getDefaultTitle() {
        return _defaultTitle;
    }

    public String getDefaultText() {
        return _defaultText;
    }

    public NotificationType getType() {
        return _type;
    }

    public ImmutableSet<String> getReceivers() {
        return _receivers;
    }

    public Instant getTimestamp() {
        return _timestamp;
    }

    public ImmutableMap<Locale, String> getLocalizedTitle() {
        return _localizedTitle;
    }

    public ImmutableMap<Locale, String> getLocalizedText() {
        return _localizedText;
    }

    public @Nullable String getDefaultSecondaryText() {
        return _defaultSecondaryText;
    }

    public @Nullable String getTargetId() {
        return _targetId;
    }

    public @Nullable String getPayload() {
        return _payload;
    }

    public boolean isWithoutPush() {
        return _withoutPush;
    }

    @Override
    public String toString() {
        return "Notification[" + _id + " " + _type + " app=" + _appId + " tenant=" + _tenantId + " receivers=" + _receivers
            + " target=" + _targetId + "]";
    }

    public static final class Builder {
        private final UUID _tenantId;
        private final String _appId;
        private final String _defaultTitle;
        private final String _defaultText;
        private final NotificationType _type;
        private Set<String> _receivers = Set.of();
        private @Nullable Instant _timestamp;
        private Map<Locale, String> _localizedTitle = Map.of();
        private Map<Locale, String> _localizedText = Map.of();
        private @Nullable String _defaultSecondaryText;
        private @Nullable String _targetId;
        private @Nullable String _payload;
        private boolean _withoutPush;

        private Builder(final UUID tenantId, final String appId, final String defaultTitle, final String defaultText,
                        final NotificationType type) {
            _tenantId = tenantId;
            _appId = appId;
            _defaultTitle = defaultTitle;
            _defaultText = defaultText;
            _type = type;
        }

        public Builder withReceivers(final Set<String> receivers) {
            _receivers = receivers;
            return this;
        }

        public Builder withTimestamp(final Instant timestamp) {
            _timestamp = timestamp;
            return this;
        }

        public Builder withLocalizedTitle(final Map<Locale, String> localizedTitle) {
            _localizedTitle = localizedTitle;
            return this;
        }

        public Builder withLocalizedText(final Map<Locale, String> localizedText) {
            _localizedText = localizedText;
            return this;
        }

        public Builder withDefaultSecondaryText(final @Nullable String defaultSecondaryText) {
            _defaultSecondaryText = defaultSecondaryText;
            return this;
        }

        public Builder withTargetId(final @Nullable String targetId) {
            _targetId = targetId;
            return this;
        }

        public Builder withPayload(final @Nullable String payload) {
            _payload = payload;
            return this;
        }

        /**
         * True when the notification is shown but not pushed to mobile devices.
         */
        public Builder withWithoutPush(final @Nullable Boolean withoutPush) {
            _withoutPush = Boolean.TRUE.equals(withoutPush);
            return this;
        }

        public Notification build() {
            return new Notification(this);
        }
    }
}
