/*
 * Builds ApnsPushNotification objects in two forms: visible alerts and silent sync pushes. Each
 * call creates a new random UUID for the notification. The public overloads fill in defaults and
 * funnel into one constructor call per form. Visible alerts carry a title, body, badge and, for
 * some apps, a sound file. Silent syncs leave all of those null and set the content-available
 * flag, so they carry only the token, app, type and custom properties.
 */
package de.braretix.onx.push.util;

import de.braretix.onx.push.model.PushNotificationType;
import de.braretix.pushnotification.client.model.ApnsPushNotification;
import de.braretix.pushnotification.client.model.PushNotificationApp;

import java.util.Map;
import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Helper class to create ApnsPushNotifications, used to send a push
 * notification over APNS.
 */
@ParametersAreNonnullByDefault
public final class ApnsPushNotifications {

    /**
     * Private so that the class is used only through its static methods.
     */
    private ApnsPushNotifications() {
        // No instances
    }

    @Nonnull
    public static ApnsPushNotification pushNotification(final String token, final PushNotificationApp app,
        final PushNotificationType notificationType, final String title, final String body,
        final int badgeNumber, @Nullable final Map<String, String> customProperties) {
        // The short overload passes null for subtitle, threadId and category, and false for
        // contentAvailable.
        return ApnsPushNotifications.pushNotification(token, app, notificationType, title, null, body, badgeNumber, null,
            null, false, customProperties);
    }

    @Nonnull
    public static ApnsPushNotification pushNotification(final String token, final PushNotificationApp app,
        final PushNotificationType notificationType, final String title, @Nullable final String subtitle,
        final String body, final int badgeNumber, @Nullable final String threadId, @Nullable final String category,
        final boolean contentAvailable, @Nullable final Map<String, String> customProperties) {
        // The notification type travels as the enum's name() string. The literal true here is
        // false in the silent form, and the sound file is chosen per app.
        return new ApnsPushNotification(UUID.randomUUID(), token, app, notificationType.name(), title, subtitle, body,
            badgeNumber, threadId, category, contentAvailable, true, customSoundFile(app), customProperties);
    }

    @CheckForNull
    private static String customSoundFile(final PushNotificationApp app) {
        // Returns "Push Connect.wav" for CHAT and "Push Social.wav" for MOBILE_NG_NATIVE_WRAPPER.
        // MOBILE_NG_WRAPPER and any other app get null, which means no custom sound file.
        switch (app) {
            case MOBILE_NG_WRAPPER:
                return null;
            case CHAT:
                return "Push Connect.wav";
            case MOBILE_NG_NATIVE_WRAPPER:
                return "Push Social.wav";
            default:
                return null;
        }
    }

    /**
     * Creates a silent sync push notification.
     */
    @Nonnull
    public static ApnsPushNotification silentSync(final String token, final PushNotificationApp app,
        final PushNotificationType notificationType) {
        // Turns the enum into its name() string and sends no custom properties.
        return silentSync(token, app, notificationType.name(), null);
    }

    /**
     * Creates a silent sync push notification.
     */
    @Nonnull
    public static ApnsPushNotification silentSync(final String token, final PushNotificationApp app,
        final PushNotificationType notificationType, @Nullable final Map<String, String> customProperties) {
        // Same as above, but the caller's custom properties are kept.
        return silentSync(token, app, notificationType.name(), customProperties);
    }

    /**
     * Converts an ApnsPushNotification to a silent sync version, keeping its
     * token, app, type and custom properties.
     */
    @Nonnull
    public static ApnsPushNotification toSilentSync(final ApnsPushNotification pushNotification) {
        // Takes the type as the string stored on the notification, so no enum lookup is needed.
        // Title, body, badge and sound are dropped, and a new UUID is assigned rather than reusing
        // the original one.
        return silentSync(pushNotification.getToken(), pushNotification.getApp(), pushNotification.getType(),
            pushNotification.getCustomProperties());
    }

    @Nonnull
    private static ApnsPushNotification silentSync(final String token, final PushNotificationApp app,
        final String notificationType, @Nullable final Map<String, String> customProperties) {
        // Every display field, including the badge, is null. contentAvailable is true and the
        // following flag is false, the reverse of the visible form.
        return new ApnsPushNotification(UUID.randomUUID(), token, app, notificationType, null, null, null, null, null,
            null, true, false, null, customProperties);
    }

}
