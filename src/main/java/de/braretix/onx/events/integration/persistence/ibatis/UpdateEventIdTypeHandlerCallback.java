/*
 * iBATIS type handler that converts between UpdateEventId and a long database value through the
 * shared long-id base class.
 */
package de.braretix.onx.events.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.events.shared.server.model.UpdateEventId;

public class UpdateEventIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<UpdateEventId> {

    public UpdateEventIdTypeHandlerCallback() {
        super(UpdateEventId.class);
    }

}
