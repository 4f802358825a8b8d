/*
 * Typed global id for comments: it hands a long to GlobalId, reports ItemType.COMMENT, and sends
 * visitors to their CommentId overload.
 */
package de.braretix.onx.comments.shared.model;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

public final class CommentId extends GlobalId {
	/**
	 * Only for serialization, and it leaves the id unset.
	 */
	@Deprecated
	public CommentId() {
		// fuer Serialisierung
	}

	public CommentId(long id) {
		super(id);
	}

	@Override
	public ItemType getType() {
		return ItemType.COMMENT;
	}

	@Override
	public <T> T accept(ItemIdVisitor<T> v) {
		return v.visit(this);
	}

	private static final long serialVersionUID = 5977044969958063734L;
}
