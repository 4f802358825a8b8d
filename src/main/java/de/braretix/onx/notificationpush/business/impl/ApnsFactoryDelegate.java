package de.braretix.onx.notificationpush.business.impl;

import de.braretix.mobilepush.model.PushNotification;
import de.braretix.onx.common.rest.JucoObjectMapper;
import de.braretix.onx.push.model.PushNotificationField;
import de.braretix.onx.push.util.ApnsPushNotifications;
import de.braretix.pushnotification.client.model.ApnsPushNotification;
import de.braretix.pushnotification.client.model.PushNotificationApp;

import java.util.Locale;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Builds APNS notifications. The title and text follow the given locale.
 */
@ParametersAreNonnullByDefault
class ApnsFactoryDelegate extends AbstractFactoryDelegate {

    ApnsFactoryDelegate(JucoObjectMapper objectMapper) {
        super(objectMapper);
    }

    @Nonnull
    ApnsPushNotification pushNotification(
        PushNotification mobilePush,
        PushNotificationApp app,
        String token,
        int unreadCount,
        Locale locale) {

        return ApnsPushNotifications.pushNotification(
            token,
            app,
            NOTIFICATION_TYPE,
            title(mobilePush, locale),
            text(mobilePush, locale),
            unreadCount,
            customProperties(mobilePush)
        );
    }

    /**
     * Returns null rather than an empty map when there is no destination. Map.of rejects null
     * values, so the app id is left out when it is null.
     */
    @CheckForNull
    private Map<String, String> customProperties(PushNotification mobilePush) {
        final String socialDestination = destination(mobilePush);

        if (socialDestination == null) {
            return null;
        }

        if (mobilePush.getAppId() == null) {
            return Map.of(PushNotificationField.SOCIAL_DESTINATION.getFieldName(), socialDestination);
        }

        return Map.of(
            PushNotificationField.SOCIAL_DESTINATION.getFieldName(),
            socialDestination,
            PushNotificationField.SOCIAL_APP_ID.getFieldName(),
            mobilePush.getAppId()
        );
    }
}
