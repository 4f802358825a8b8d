/*
 * Binds the shared AbstractLongIdTypeHandlerCallback to WikiVersionId by passing its class, giving
 * iBatis a type handler callback for that id type.
 */
package de.braretix.onx.wikieditor.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;

public class WikiVersionIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<WikiVersionId> {
	public WikiVersionIdTypeHandlerCallback() {
		super(WikiVersionId.class);
	}
}
