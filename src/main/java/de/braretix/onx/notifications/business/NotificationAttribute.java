/*
 * Declares five plain enum constants with no fields or methods.
 */
package de.braretix.onx.notifications.business;

public enum NotificationAttribute {
  SHARE_NAME,
  SHARE_ROOT_FOLDER_ID,
  ENTITY_STATUS_ID,
  CONVERSATION_TITLE,
  DAYS_TO_EXPIRE
}
