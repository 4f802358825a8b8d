/*
 * Enumerates the keys used for values in push notifications. Each constant carries its own wire
 * name, which can differ from the constant name: CONVERSATION_ID, for example, is sent as
 * "jucoConversationId".
 */
package de.braretix.onx.push.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public enum PushNotificationField {

    SUMMARY_TEXT("summaryText"),

    CONVERSATION_ID("jucoConversationId"),

    CHAT_MESSAGE_ID("jucoChatMessageId"),

    NOTIFICATION_ID("jucoNotificationId"),

    NOTIFICATION_TYPE("jucoNotificationType"),

    UNREAD_CONVERSATIONS("unreadConversations"),

    UNREAD_MESSAGES("unreadMessages"),

    SOCIAL_DESTINATION("destination"),

    SOCIAL_APP_ID("appId");

    /**
     * Fixed per constant by its constructor argument, so getFieldName, not name(), gives the key
     * to use in a notification.
     */
    private final String _fieldName;

    private PushNotificationField(final String fieldName) {
        _fieldName = fieldName;
    }

    /**
     * The name of the field as used in a push notification.
     */
    @Nonnull
    public String getFieldName() {
        return _fieldName;
    }

}
