/*
 * Marks objects that can carry comments: it exposes the item id that comments attach to and
 * whether commenting is allowed.
 */
package de.braretix.onx.comments.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface HasComments {
	/**
	 * A null input maps to null, so this can run over collections that contain null entries.
	 */
	Function<HasComments, ItemId> GET_COMMENT_PARENT_ID = new Function<HasComments, ItemId>() {
		@CheckForNull
		@Override
		public ItemId apply(@CheckForNull HasComments input) {
			return (input != null ? input.getCommentParentId() : null);
		}
	};

	@Nonnull
	ItemId getCommentParentId();

	boolean mayComment();
}
