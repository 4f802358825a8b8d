/*
 * Lists the two states a notification can have: original or edited.
 */
package de.braretix.onx.notifications.shared.model;

public enum NotificationStateType {
    ORIGINAL, EDITED
}
