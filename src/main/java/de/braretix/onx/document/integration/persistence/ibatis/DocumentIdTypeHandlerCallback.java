/*
 * Passes the DocumentId class token to a generic long-id handler base, so all conversion behaviour
 * comes from that base class.
 */
package de.braretix.onx.document.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.document.shared.model.DocumentId;

public class DocumentIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<DocumentId>
{
	public DocumentIdTypeHandlerCallback()
	{
		super(DocumentId.class);
	}
}
