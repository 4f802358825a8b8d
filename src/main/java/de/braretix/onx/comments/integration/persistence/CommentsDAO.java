/*
 * Declares the persistence contract for comments: lookups of comment ids and comment counts by
 * parent item, bulk fetch and delete by comment id, an insert that returns the new id, and an
 * in-place text edit that records the editor and the edit date. Every parameter is non-null by
 * default, and only editorModel on the edit may be null.
 */
package de.braretix.onx.comments.integration.persistence;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Date;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface CommentsDAO {
	@Nonnull
	ImmutableSetMultimap<ItemId, CommentId> getCommentIdsByParentIds(Set<? extends ItemId> parentIds);

	CommentId addComment(DBComment comment);

	@Nonnull
	ImmutableMap<CommentId, DBComment> getDBCommentsByIds(Set<CommentId> ids);

	@Nonnull
	ImmutableMap<ItemId, Integer> getCommentCounts(Set<? extends ItemId> parentIds);

	void deleteComments(Set<CommentId> ids);

	void setCommentText(CommentId id, String text, @Nullable String editorModel, PersonId editorId, Date editDate);
}
