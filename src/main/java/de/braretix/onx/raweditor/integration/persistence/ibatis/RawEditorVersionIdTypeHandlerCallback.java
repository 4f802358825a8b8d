/*
 * Lets iBATIS map long database values to RawEditorVersionId objects and back, by binding the
 * shared long-id handler to that class.
 */
package de.braretix.onx.raweditor.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.raweditor.shared.model.RawEditorVersionId;

public class RawEditorVersionIdTypeHandlerCallback
    extends
        AbstractLongIdTypeHandlerCallback<RawEditorVersionId> {

    public RawEditorVersionIdTypeHandlerCallback() {
        super(RawEditorVersionId.class);
    }
}
