package de.braretix.onx.push.util;

import de.braretix.onx.push.model.PushNotificationType;
import de.braretix.pushnotification.client.model.FcmPushNotification;
import de.braretix.pushnotification.client.model.PushNotificationApp;

import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Helper methods to generate FcmPushNotifications.
 */
@ParametersAreNonnullByDefault
public final class FcmPushNotifications {

    private FcmPushNotifications() {
        // No instances
    }

    /**
     * Every call gets a new random UUID. The type is sent as its constant name, unreadCount is
     * passed through unchanged, and payloadData may be null.
     */
    @Nonnull
    public static FcmPushNotification pushNotification(final String token, final PushNotificationApp app,
        final PushNotificationType notificationType, final String title, final String message, final int unreadCount,
        @Nullable final Map<String, String> payloadData) {
        return new FcmPushNotification(UUID.randomUUID(), token, app, notificationType.name(), title, message,
            unreadCount, payloadData);
    }

}
