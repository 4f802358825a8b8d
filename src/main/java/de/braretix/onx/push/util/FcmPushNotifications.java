package de.braretix.onx.push.util;

import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.push.model.PushNotificationField;
import de.braretix.onx.push.model.PushNotificationType;
import de.braretix.pushnotification.client.model.FcmPushNotification;
import de.braretix.pushnotification.client.model.PushNotificationApp;

import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Factory for Google Firebase Push Notifications
 *
 */
@ParametersAreNonnullByDefault
public final class FcmPushNotifications {
    private FcmPushNotifications() {
    }

    /**
     * Each call creates a new random UUID, so two calls with the same arguments still give
     * distinct notifications. The type is sent as its enum constant name, so renaming a constant
     * changes what is sent.
     */
    @Nonnull
    public static FcmPushNotification pushNotification(String token, PushNotificationApp app, PushNotificationType notificationType, String title, String message, int unreadCount, @Nullable Map<String, String> payloadData) {
        return new FcmPushNotification(UUID.randomUUID(), token, app, notificationType.name(), title, message, unreadCount, payloadData);
    }

    /**
     * Data-only push telling the app that the given conversation changed and has to be synced. It
     * carries no title or text, so nothing is shown to the user; the conversation id travels in
     * the payload.
     */
    @Nonnull
    public static FcmPushNotification chatUpdate(String token, PushNotificationApp app, ConversationId conversationId) {
        return new FcmPushNotification(UUID.randomUUID(), token, app, PushNotificationType.CHAT_UPDATES.name(), null, null, 0,
            Map.of(PushNotificationField.CONVERSATION_ID.getFieldName(), conversationId.asString()));
    }
}
