/*
 * Lets iBATIS map long database values to RawEditorId objects and back, by binding the shared
 * long-id handler to this class.
 */
package de.braretix.onx.raweditor.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.raweditor.shared.model.RawEditorId;

public class RawEditorIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<RawEditorId> {

    public RawEditorIdTypeHandlerCallback() {
        super(RawEditorId.class);
    }

}
