package de.braretix.onx.chat.model;

/**
 * Attachment categories a filter can select, from single media kinds up to ALL.
 */
public enum AttachmentFilter {
  IMAGES, VIDEOS, MEDIA, DOCUMENTS, ALL
}
