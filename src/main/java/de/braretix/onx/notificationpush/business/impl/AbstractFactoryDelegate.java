/*
 * Base for platform-specific delegates that build push messages from a mobile PushNotification. It
 * fixes the push type every subclass sends and offers three helpers: title and text pick the entry
 * for the requested locale from the notification's localized maps, falling back to its fallback
 * strings, and destination turns the notification's id, app id, type and target id into JSON with
 * the injected mapper. FcmFactoryDelegate calls all three while assembling a message.
 */
package de.braretix.onx.notificationpush.business.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Strings;

import de.braretix.mobilepush.model.PushNotification;
import de.braretix.notificationclient.model.NotificationType;
import de.braretix.onx.common.rest.JucoObjectMapper;
import de.braretix.onx.notificationpush.model.NotificationPushDestination;
import de.braretix.onx.push.model.PushNotificationType;

import java.util.Locale;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
abstract class AbstractFactoryDelegate {

    protected static final PushNotificationType NOTIFICATION_TYPE = PushNotificationType.NEW_NOTIFICATIONS;

    private static final Logger LOG = LoggerFactory.getLogger(AbstractFactoryDelegate.class);

    private final JucoObjectMapper _objectMapper;

    protected AbstractFactoryDelegate(
        JucoObjectMapper objectMapper) {

        _objectMapper = objectMapper;
    }

    /**
     * A missing locale falls back to the fallback title; if that is null, or the locale maps to
     * null, nullToEmpty turns the result into an empty string, so callers never see null.
     */
    @Nonnull
    protected String title(PushNotification mobilePush, Locale locale) {
        return Strings.nullToEmpty(
            mobilePush.getLocalizedTitle().getOrDefault(locale, mobilePush.getFallbackTitle()));

    }

    /**
     * Same lookup as title: an exact locale match first, then the fallback text, with null
     * becoming an empty string.
     */
    @Nonnull
    protected String text(PushNotification mobilePush, Locale locale) {
        return Strings.nullToEmpty(
            mobilePush.getLocalizedText().getOrDefault(locale, mobilePush.getFallbackText()));
    }

    /**
     * Returns null in two cases: the notification has no type, which NotificationPushDestination
     * needs, or serialization fails.
     */
    @CheckForNull
    protected String destination(PushNotification mobilePush) {
        final NotificationType notificationType = mobilePush.getType();

        if (notificationType == null) {
            return null;
        }

        final NotificationPushDestination destination = new NotificationPushDestination(
            mobilePush.getId(),
            mobilePush.getAppId(),
            notificationType,
            mobilePush.getTargetId());

        // A serialization failure is logged and swallowed, so the caller builds the message
        // without a destination instead of failing.
        try {
            return _objectMapper.writeValueAsString(destination);
        } catch (JsonProcessingException e) {
            LOG.error("Error serializing NotificationPushDestination to JSON", e);
            return null;
        }
    }
}
