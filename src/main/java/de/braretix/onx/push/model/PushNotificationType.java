/*
 * Kinds of push notification; ApnsPushNotifications sends a constant's name() as the notification
 * type string.
 */
package de.braretix.onx.push.model;

public enum PushNotificationType {
    NEW_CHAT_MESSAGE, CHAT_UPDATES, NEW_NOTIFICATIONS
}
