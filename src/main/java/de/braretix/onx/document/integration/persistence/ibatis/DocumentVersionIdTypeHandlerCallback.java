/*
 * Passes the DocumentVersionId class token to a generic long-id handler base, so all conversion
 * behaviour comes from that base class.
 */
package de.braretix.onx.document.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.document.shared.model.DocumentVersionId;

public class DocumentVersionIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<DocumentVersionId>
{

	public DocumentVersionIdTypeHandlerCallback()
	{
		super(DocumentVersionId.class);
	}
}
