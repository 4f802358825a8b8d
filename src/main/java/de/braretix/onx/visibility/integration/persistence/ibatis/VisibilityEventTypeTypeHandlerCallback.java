/*
 * Lets iBATIS map VisibilityEventType values through the shared enum-by-name type handler,
 * configured with the enum class in the base constructor.
 */
package de.braretix.onx.visibility.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractEnumByNameTypeHandlerCallback;
import de.braretix.onx.visibility.shared.server.model.VisibilityEventType;

public class VisibilityEventTypeTypeHandlerCallback extends AbstractEnumByNameTypeHandlerCallback<VisibilityEventType> {

    public VisibilityEventTypeTypeHandlerCallback() {
        super(VisibilityEventType.class);
    }

}
