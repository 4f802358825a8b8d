package de.braretix.onx.workstream.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractEnumByNameTypeHandlerCallback;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

/**
 * The handler callback for the conversion of the workstream message type.
 */
public class WorkstreamMessageTypeHandlerCallback extends AbstractEnumByNameTypeHandlerCallback<WorkstreamMessageType> {
    /**
     * Creates a new instance.
     */
    public WorkstreamMessageTypeHandlerCallback() {
        // The enum class is passed explicitly, since erasure leaves the base class no other way to
        // know WorkstreamMessageType.
        super(WorkstreamMessageType.class);
    }
}
