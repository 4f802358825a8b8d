/*
 * Binds the generic AbstractLongIdTypeHandlerCallback to CommentId by passing that class, so
 * iBATIS mappings can handle this id type.
 */
package de.braretix.onx.comments.integration.persistence.ibatis;

import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;

public class CommentIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<CommentId> {
	public CommentIdTypeHandlerCallback() {
		super(CommentId.class);
	}
}
