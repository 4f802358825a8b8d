/*
 * Passes the DBDocument.Status enum class to a handler base for enums carrying long ids, so all
 * conversion comes from that base.
 */
package de.braretix.onx.document.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractEnumWithLongIdTypeHandlerCallback;
import de.braretix.onx.document.shared.model.db.DBDocument;

public class DocumentStatusTypeHandler extends AbstractEnumWithLongIdTypeHandlerCallback<DBDocument.Status>
{
	public DocumentStatusTypeHandler()
	{
		super(DBDocument.Status.class);
	}
}
