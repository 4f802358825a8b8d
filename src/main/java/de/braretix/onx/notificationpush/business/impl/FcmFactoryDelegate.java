/*
 * Builds a Firebase Cloud Messaging notification for one device token from a mobile
 * PushNotification. pushNotification hands the token, app, shared push type, localized title and
 * text, unread count and an optional data map to FcmPushNotifications.pushNotification. The data
 * map gets a summary hint when more than one notification is unread, and the destination JSON plus
 * app id when destination yields one. When neither applies the map is null rather than empty. Hint
 * texts come from the I18nService messages for the locale's language.
 */
package de.braretix.onx.notificationpush.business.impl;

import de.braretix.mobilepush.model.PushNotification;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.rest.JucoObjectMapper;
import de.braretix.onx.notificationpush.i18n.NotificationPushMessages;
import de.braretix.onx.push.model.PushNotificationField;
import de.braretix.onx.push.util.FcmPushNotifications;
import de.braretix.pushnotification.client.model.FcmPushNotification;
import de.braretix.pushnotification.client.model.PushNotificationApp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
class FcmFactoryDelegate extends AbstractFactoryDelegate {

    private final I18nService _i18nService;

    FcmFactoryDelegate(I18nService i18nService, JucoObjectMapper objectMapper) {
        super(objectMapper);
        _i18nService = i18nService;
    }

    @Nonnull
    FcmPushNotification pushNotification(
        PushNotification mobilePush,
        PushNotificationApp app,
        String token,
        int unreadCount,
        Locale locale) {

        return FcmPushNotifications.pushNotification(
            token,
            app,
            NOTIFICATION_TYPE,
            title(mobilePush, locale),
            text(mobilePush, locale),
            unreadCount,
            payloadData(mobilePush, unreadCount, locale)
        );
    }

    @CheckForNull
    private Map<String, String> payloadData(
        PushNotification mobilePush,
        int unreadCount,
        Locale locale) {

        // Filled step by step and wrapped as unmodifiable only at the end, when it holds at least
        // one entry.
        final Map<String, String> result = new HashMap<>();

        // An unread count of 0 or 1 adds no hint, because there is nothing beyond the notification
        // being shown.
        if (unreadCount > 1) {
            result.put(
                PushNotificationField.SUMMARY_TEXT.getFieldName(),
                moreNotificationsHint(unreadCount, locale));
        }

        final String socialDestination = destination(mobilePush);
        // Destination and app id are added together, so the app id appears in the data only when a
        // destination was produced.
        if (socialDestination != null) {
            result.put(
                PushNotificationField.SOCIAL_DESTINATION.getFieldName(),
                socialDestination);

            result.put(
                PushNotificationField.SOCIAL_APP_ID.getFieldName(),
                mobilePush.getAppId());
        }

        // Null rather than an empty map, e.g. for an unread count of 1 and a notification without
        // a type.
        return !result.isEmpty()
            ? Collections.unmodifiableMap(result)
            : null;
    }

    @Nonnull
    private String moreNotificationsHint(int unreadCount, Locale locale) {
        // Only the language part of the locale is used, so German for Austria and German for
        // Germany get the same messages.
        final NotificationPushMessages i18n = _i18nService.getLocalizedMessages(locale.getLanguage()).notificationPushMessages();
        // The shown notification is subtracted: unreadCount 2 gives moreCount 1 and
        // oneMoreNotification, while 5 gives 4 and moreNotifications(4).
        final int moreCount = unreadCount - 1;

        return moreCount == 1
            ? i18n.oneMoreNotification()
            : i18n.moreNotifications(moreCount);
    }
}
