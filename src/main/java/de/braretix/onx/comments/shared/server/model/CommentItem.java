/*
 * Server-side item model for a comment. It holds the comment's id, parent item id and author id,
 * copied once from either a database record or a generic comment when it is built, and never
 * changes after that. The two static Guava functions turn those source types into items, for
 * example inside collection transforms. The item takes part in the item visitor scheme through
 * accept, so a visitor can handle comments separately from other item kinds.
 */
package de.braretix.onx.comments.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;

public class CommentItem implements Item<CommentId> {

	/**
	 * Converts a database comment through the constructor; only applySafe is overridden, so
	 * NullPermeableFunction decides what a null input gives.
	 */
	public static final Function<DBComment, CommentItem> FROM_DB_COMMENT = new NullPermeableFunction<DBComment, CommentItem>() {
		@Override
		protected CommentItem applySafe(final DBComment input) {
			return new CommentItem(input);
		}
	};

	/**
	 * Same conversion for the generic comment type, so both sources give items with identical
	 * fields.
	 */
	public static final Function<GenericComment, CommentItem> FROM_GENERIC_COMMENT = new NullPermeableFunction<GenericComment, CommentItem>() {
		@Override
		protected CommentItem applySafe(final GenericComment input) {
			return new CommentItem(input);
		}
	};
	
	private final CommentId _id;

	private final ItemId _parent;

	private final PersonId _author;

	public CommentItem(@Nonnull final DBComment comment) {
		_id = comment.getId();
		_parent = comment.getParentId();
		_author = comment.getAuthorId();
	}

	public CommentItem(@Nonnull final GenericComment comment) {
		_id = comment.getId();
		_parent = comment.getParentId();
		_author = comment.getAuthorId();
	}

	@Override
	public CommentId getId() {
		return _id;
	}

	@Override
	public ItemId getParentId() {
		return _parent;
	}

	public PersonId getAuthorId() {
		return _author;
	}

	@Override
	public ComponentType getModuleType() {
		// Always null for comment items, so callers that branch on the module type must handle a
		// missing value.
		return null;
	}

	@Override
	public <T> T accept(final ItemVisitor<T> v) {
		// Double dispatch: the compiler picks the visit overload for CommentItem, so the visitor
		// gets the concrete type without casts.
		return v.visit(this);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("id", _id)
				.add("parent", _parent)
				.add("author", _author)
				.toString();
	}

}
