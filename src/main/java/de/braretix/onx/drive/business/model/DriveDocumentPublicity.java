package de.braretix.onx.drive.business.model;

/**
 * Publicity levels of drive documents.
 *
 */
public enum DriveDocumentPublicity {
  /**
   * Used as the row key in DriveDocumentItem.indexDriveDocumentItems.
   */
  PUBLIC,
  PRIVATE;
}
