/*
 * iBATIS type handler that maps UpdateEventType enum values to and from their names in the
 * database through the shared by-name base class.
 */
package de.braretix.onx.events.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractEnumByNameTypeHandlerCallback;
import de.braretix.onx.events.shared.server.model.UpdateEventType;

public class UpdateEventTypeTypeHandlerCallback extends AbstractEnumByNameTypeHandlerCallback<UpdateEventType> {

    public UpdateEventTypeTypeHandlerCallback() {
        super(UpdateEventType.class);
    }

}
