/*
 * Binds the shared long-id iBatis callback base to WorkstreamMessageId by handing its class to the
 * base constructor; it adds no logic of its own.
 */
package de.braretix.onx.workstream.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

public class WorkstreamMessageIdTypeHandlerCallback extends
        AbstractLongIdTypeHandlerCallback<WorkstreamMessageId> {

    public WorkstreamMessageIdTypeHandlerCallback() {
        super(WorkstreamMessageId.class);
    }

}
