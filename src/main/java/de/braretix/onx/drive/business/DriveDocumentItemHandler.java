/*
 * Item handler for drive documents, binding DriveDocumentId to DriveDocumentItem in the
 * container's generic handler contract.
 */
package de.braretix.onx.drive.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

public interface DriveDocumentItemHandler extends ItemHandler<DriveDocumentId, DriveDocumentItem> {
}
