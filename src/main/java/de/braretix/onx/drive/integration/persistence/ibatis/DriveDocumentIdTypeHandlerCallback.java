/*
 * Binds the string-id type-handler base class to DriveDocumentId by passing that class to the base
 * constructor, so the handler is typed for that id.
 */
package de.braretix.onx.drive.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractStringIdTypeHandlerCallback;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

public class DriveDocumentIdTypeHandlerCallback extends AbstractStringIdTypeHandlerCallback<DriveDocumentId> {

    public DriveDocumentIdTypeHandlerCallback() {
        super(DriveDocumentId.class);
    }
}
