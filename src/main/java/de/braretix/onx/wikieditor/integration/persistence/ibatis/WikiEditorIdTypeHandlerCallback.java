/*
 * Binds the shared AbstractLongIdTypeHandlerCallback to WikiEditorId by passing its class, giving
 * iBatis a type handler callback for that id type.
 */
package de.braretix.onx.wikieditor.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;

public class WikiEditorIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<WikiEditorId> {
	public WikiEditorIdTypeHandlerCallback() {
		super(WikiEditorId.class);
	}
}
