/*
 * Marks an attachment as either a new attachment or a new version of an attachment.
 */
package de.braretix.onx.chat.model;

public enum ChatAttachmentType {
  NEW_ATTACHMENT, NEW_ATTACHMENT_VERSION
}
