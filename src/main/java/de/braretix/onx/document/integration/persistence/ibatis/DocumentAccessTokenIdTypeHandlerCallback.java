/*
 * Passes the DocumentAccessTokenId class token to a generic string-id handler base, so all
 * conversion behaviour comes from that base class.
 */
package de.braretix.onx.document.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractStringIdTypeHandlerCallback;
import de.braretix.onx.document.server.model.DocumentAccessTokenId;

public class DocumentAccessTokenIdTypeHandlerCallback extends AbstractStringIdTypeHandlerCallback<DocumentAccessTokenId>
{

	public DocumentAccessTokenIdTypeHandlerCallback()
	{
		super(DocumentAccessTokenId.class);
	}
}
