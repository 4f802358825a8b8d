package de.braretix.onx.common.deletion.persistence.ibatis;

import de.braretix.onx.common.deletion.model.DeleteActionId;
import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;

/**
 * iBatis type handler for DeleteActionId, built on the long-id base class.
 */
public class DeleteActionIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<DeleteActionId> {

	public DeleteActionIdTypeHandlerCallback() {
		super(DeleteActionId.class);
	}
}
