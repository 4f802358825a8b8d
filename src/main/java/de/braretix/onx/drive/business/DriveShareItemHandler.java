/*
 * Item handler for drive shares, binding DriveShareId to DriveShareItem in the container's generic
 * handler contract.
 */
package de.braretix.onx.drive.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.drive.business.model.DriveShareItem;
import de.braretix.onx.drive.shared.model.DriveShareId;

public interface DriveShareItemHandler extends ItemHandler<DriveShareId, DriveShareItem> {
}
