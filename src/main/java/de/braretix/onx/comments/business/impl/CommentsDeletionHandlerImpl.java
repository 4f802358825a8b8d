/*
 * When items are deleted, finds the comments under those parents that the shared DeletionContext
 * has not yet recorded, and marks each one as deleted in the context. It then cascades the
 * deletion to the comments' own dependents and finally removes the comments through the comments
 * service. The context is the shared state that keeps a comment from being handled twice across
 * the cascade.
 */
package de.braretix.onx.comments.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.comments.business.CommentsDeletionHandler;
import de.braretix.onx.comments.business.CommentsService;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Deletes comments of item when the item gets deleted.
 */
@Service
public class CommentsDeletionHandlerImpl implements CommentsDeletionHandler {

	@Autowired
	private CommentsService _commentsService;
	@Autowired
	private CascadeDeleteService _cascadeDeleteService;

	@Override
	public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext context) {
		final ImmutableSet.Builder<CommentId> commentIdsToDeleteBuilder = ImmutableSet.builder();
		final ImmutableSet.Builder<ItemId> parentIdsWithDeletedCommentsBuilder = ImmutableSet.builder();

		final ImmutableSetMultimap<ItemId, CommentId> comments = this._commentsService.getCommentIdsByParentIds(parentIds);
		for (final Iterator<Map.Entry<ItemId, CommentId>> iterator = comments.entries().iterator(); iterator.hasNext();) {
			final Map.Entry<ItemId, CommentId> entry = iterator.next();
			final ItemId parentId = entry.getKey();
			final CommentId commentId = entry.getValue();
			// Example: parent P has C1, already in the context, and C2. Only C2 is deleted, and P
			// is listed once. A parent whose comments were all recorded earlier is left out.
			if (!context.isItemDeleted(commentId)) {
				// The comment is recorded before cascadeDelete runs, so later steps using the same
				// context see it as already deleted.
				context.addDeletedItem(commentId);
				commentIdsToDeleteBuilder.add(commentId);
				parentIdsWithDeletedCommentsBuilder.add(parentId);
			}

		}
		final ImmutableSet<CommentId> commentIdsToDelete = commentIdsToDeleteBuilder.build();
		// Dependents of the comments are processed first, and the comments themselves are removed
		// after. An empty set is still passed when no comment was found.
		this._cascadeDeleteService.cascadeDelete(commentIdsToDelete, context);

		final ImmutableSet<ItemId> parentIdsWithDeletedComments = parentIdsWithDeletedCommentsBuilder.build();
		// Only the parents that actually lost a comment are passed, so the service updates those
		// parents and no others.
		this._commentsService.deleteDependentComments(commentIdsToDelete, parentIdsWithDeletedComments, context);
	}
}
