/*
 * Binds the shared AbstractLongIdTypeHandlerCallback to WikiBackupId by passing its class, giving
 * iBatis a type handler callback for that id type.
 */
package de.braretix.onx.wikieditor.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.wikieditor.shared.model.WikiBackupId;

public class WikiBackupIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<WikiBackupId> {
	public WikiBackupIdTypeHandlerCallback() {
		super(WikiBackupId.class);
	}
}
