/*
 * Registers DriveDocumentId with iBATIS type handling; the conversion lives in the inherited base,
 * which is set up only by the class passed to its constructor.
 */
package de.braretix.onx.drive.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractStringIdTypeHandlerCallback;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

/**
 * TypeHandlerCallback for the {@link DriveDocumentId}.
 *
 *
 */
public class DriveDocumentIdTypeHandlerCallback extends AbstractStringIdTypeHandlerCallback<DriveDocumentId> {

    /**
     * Constructor.
     */
    public DriveDocumentIdTypeHandlerCallback() {
        // The class token gives the base the runtime id type, which generics erase.
        super(DriveDocumentId.class);
    }
}
