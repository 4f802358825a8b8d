/*
 * Item handler for temporary drive files, binding DriveTempId to DriveTempItem in the container's
 * generic handler contract; parameters default to non-null.
 */
package de.braretix.onx.drive.business;

import de.braretix.onx.container.business.ItemHandler;
import de.braretix.onx.drive.business.model.DriveTempItem;
import de.braretix.onx.drive.shared.model.DriveTempId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface DriveTempItemHandler extends ItemHandler<DriveTempId, DriveTempItem> {
}
