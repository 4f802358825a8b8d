/*
 * Ties the generic long-id iBatis type handler base to AuditingEntryId by passing that class to
 * the superclass constructor.
 */
package de.braretix.onx.auditing.integration.persistence.ibatis;

import de.braretix.onx.auditing.server.model.AuditingEntryId;
import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;

public class AuditingEntryIdTypeHandlerCallback extends
		AbstractLongIdTypeHandlerCallback<AuditingEntryId> {

	public AuditingEntryIdTypeHandlerCallback() {
		super(AuditingEntryId.class);
	}

}
