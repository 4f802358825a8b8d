/*
 * Lets iBatis store DBPrivacyType values by enum name, with all conversion done by the base class
 * given DBPrivacyType.class.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractEnumByNameTypeHandlerCallback;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;

public class PrivacyTypeTypeHandlerCallback extends AbstractEnumByNameTypeHandlerCallback<DBPrivacyType> {
    public PrivacyTypeTypeHandlerCallback() {
        super(DBPrivacyType.class);
    }

}
