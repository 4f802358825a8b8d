/*
 * Handles DriveChangeId values entirely through the string-id base class, given only the id class.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import de.braretix.onx.container.shared.model.DriveChangeId;

public class DriveChangeIdTypeHandlerCallback extends AbstractStringIdTypeHandlerCallback<DriveChangeId> {
    public DriveChangeIdTypeHandlerCallback() {
        super(DriveChangeId.class);
    }

}
