/*
 * Lets iBATIS read and write DriveDocumentPublicity values through an inherited enum handler; this
 * subclass adds nothing but the enum class.
 */
package de.braretix.onx.drive.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractEnumByNameTypeHandlerCallback;
import de.braretix.onx.drive.business.model.DriveDocumentPublicity;

/**
 * TypeHandlerCallback for the {@link DriveDocumentPublicity}.
 * 
 * 
 */
public class DriveDocumentPublicityTypeHandlerCallback extends
        AbstractEnumByNameTypeHandlerCallback<DriveDocumentPublicity> {

    /**
     * Constructor.
     */
    public DriveDocumentPublicityTypeHandlerCallback() {
        // Passing the class supplies the runtime enum type to the generic base, since the type
        // parameter is erased at runtime.
        super(DriveDocumentPublicity.class);
    }
}
