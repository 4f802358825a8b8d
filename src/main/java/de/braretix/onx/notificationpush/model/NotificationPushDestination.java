/*
 * Immutable value naming where a notification push points: the notification id, the app id, the
 * notification type and an optional target id. Only the target id may be null, and it is the only
 * getter marked CheckForNull. Because equals and hashCode are not overridden, two instances
 * holding the same values compare as unequal. toString lists all four fields.
 */
package de.braretix.onx.notificationpush.model;

import com.google.common.base.MoreObjects;

import de.braretix.notificationclient.model.NotificationType;

import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NotificationPushDestination {
    private final UUID _notificationId;
    private final String _appId;
    private final NotificationType _notificationType;
    private final String _targetId;


    /**
     * Under ParametersAreNonnullByDefault, every argument except targetId is expected to be
     * non-null. The constructor stores the arguments as given, without checking them.
     */
    public NotificationPushDestination(UUID notificationId, String appId, NotificationType notificationType, @Nullable String targetId) {
        super();

        _notificationId = notificationId;
        _appId = appId;
        _notificationType = notificationType;
        _targetId = targetId;
    }

    @Nonnull
    public UUID getNotificationId() { return _notificationId; }
    @Nonnull
    public String getAppId() { return _appId; }

    @Nonnull
    public NotificationType getNotificationType() { return _notificationType; }

    @CheckForNull
    public String getTargetId() { return _targetId; }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("notificationId", _notificationId)
            .add("appId", _appId)
            .add("notificationType", _notificationType)
            .add("targetId", _targetId)
            .toString();
    }
}
