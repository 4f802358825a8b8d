/*
 * Ties ExternalPersonId to the shared string-id type handler base by passing its class, so iBATIS
 * statements can bind and read that id type.
 */
package de.braretix.onx.integration.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractStringIdTypeHandlerCallback;
import de.braretix.onx.integration.shared.model.ExternalPersonId;

public class ExternalPersonIdTypeHandlerCallback extends AbstractStringIdTypeHandlerCallback<ExternalPersonId> {

	public ExternalPersonIdTypeHandlerCallback() {
		super(ExternalPersonId.class);
	}
}
