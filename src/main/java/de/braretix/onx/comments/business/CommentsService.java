package de.braretix.onx.comments.business;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ValueTooLargeException;

import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Comments common service
 */
@ParametersAreNonnullByDefault
public interface CommentsService {

	/**
	 * Add a comment.
	 * 
	 * @param text
	 *            the text of the comment.
	 * @param attachmentId
	 *            a filter that contains attachments. Can be <code>null</code>.
	 * @param parentId
	 *            The parent item of this comment
	 * @param metadata
	 *            optional additional data of the comment. Can be
	 *            <code>null</code>.
	 * @param authorizationContext
	 *            check context
	 * @return The new Comment's id.
	 * @throws ValueTooLargeException
	 *             if a value is too large
	 */
	@Nonnull
	CommentId addComment(String text, @Nullable String attachmentId, ItemId parentId, @Nullable String metadata, AuthorizationCheckContextWithUserId authorizationContext) throws ValueTooLargeException;

	/**
	 * Delete a comment.
	 * 
	 * TODO: What should happen with quotations pointing to the deleted comment
	 * now?
	 * 
	 * @param commentId
	 *            comment to delete
	 * @param authorizationContext
	 *            context with the id of the user deleting the comment.
	 * @throws AccessDeniedException
	 *             In case the given user is neither the owner of the privilege
	 *             to manage all comments.
	 */
	void deleteComment(CommentId commentId, AuthorizationCheckContextWithUserId authorizationContext);

	/**
	 * Loads the number of comments for the given parent.
	 * 
	 * @param parentId
	 *            the parents
	 * @return the number of comments
	 */
	@Nonnull
	Integer getCommentCount(ItemId parentId);

	/**
	 * Loads the number of comments for the given parents.
	 * 
	 * @param parentIds
	 *            the parents
	 * @return the number of comments
	 */
	@Nonnull
	ImmutableMap<ItemId, Integer> getCommentsCounts(Set<? extends ItemId> parentIds);

	/**
	 * Loads the DB comments with given parent, ordered by insert order.
	 * 
	 * @param parentId
	 *            the parents
	 * @param limit
	 *            a limit for the number of comments
	 * @param newestFirst
	 *            if <code>true</code> the returned comments are sorted with the
	 *            newest first
	 * @param authorizationContext
	 *            the authorization context of the current user. The filters
	 *            found in the DBComment have to be loadable according to this
	 *            context. The comments not excluded only by loading the filter,
	 *            the comments will be.
	 * @return list of the comments
	 */
	@CheckReturnValue
	@Nonnull
	ListAndCount<GenericComment> getCommentsByParentId(ItemId parentId, int limit, boolean newestFirst, AuthorizationCheckContextWithLocale authorizationContext);

	/**
	 * Loads the DB comments for the given parents.
	 * 
	 * @param parentIds
	 *            the parents
	 * @param limit
	 *            the limit for the number of comments.
	 * @param newestFirst
	 *            if <code>true</code> the returned comments are sorted with the
	 *            newest first
	 * @param authorizationContext
	 *            the authorization context of the current user. The filters
	 *            found in the DBComment have to be loadable according to this
	 *            context. The comments not excluded only by loading the filter,
	 *            the comments will be.
	 * @return Maps from parent id to the comments (DBComment) list
	 */
	@Nonnull
	ImmutableMap<ItemId, ListAndCount<GenericComment>> getCommentsByParentIds(Set<? extends ItemId> parentIds, int limit, boolean newestFirst, AuthorizationCheckContextWithLocale authorizationContext);

	/**
	 * Gets a DB comment by its ID.
	 * 
	 * @param commentId
	 *            The ID of the comment to be loaded.
	 * @return The comment object, or <code>null</code> if there's no comment for
	 *         the id.
	 */
	@CheckForNull
	DBComment getDBCommentById(CommentId commentId);

	/**
	 * Gets DB comments's by their IDs.
	 * 
	 * @param commentIds
	 *            The IDs of the comments to be loaded.
	 * @return Map of comments for the given IDs. Only the IDs for comments that
	 *         are existing in the DB will be in the map.
	 */
	@Nonnull
	Map<CommentId, DBComment> getDBCommentByIds(Set<CommentId> commentIds);

	/**
	 * Gets the DB comments for the given parent item ids.
	 * 
	 * @param parentItems
	 *            The ids of the parent items.
	 * @return A mapping of an item id to its list of comments.
	 */
	@Nonnull
	ImmutableListMultimap<ItemId, DBComment> getDBCommentsByParents(Set<? extends ItemId> parentItems);

	/**
	 * Gets the comment ids for the given parent item ids.
	 * 
	 * @param parentItems
	 *            The ids of the parent items.
	 * @return A mapping of an item id to its set of comment ids.
	 */
	@Nonnull
	ImmutableSetMultimap<ItemId, CommentId> getCommentIdsByParentIds(Set<? extends ItemId> parentItems);

	/**
	 * Deletes the comments with the given ids. Make sure that the parentIds are
	 * updated correctly (for example, parent references in the search)
	 * 
	 * @param commentIds
	 *            comment ids to delete
	 * @param parentIds
	 *            ids of the parent items of the given comments
	 * @param deletionContext
	 *            deletion context for updates
	 */
	void deleteDependentComments(Set<CommentId> commentIds, Set<? extends ItemId> parentIds, final DeletionContext deletionContext);

	/**
	 * Edits a comment
	 * 
	 * @param id
	 *            mandatory id of the comment
	 * @param text
	 *            mandatory text
	 * @param editorModel
	 *            optional editor model of the new text
	 * @param authorizationContext
	 *            context with the id of the user editing the comment.
	 */
	void editComment(CommentId id, String text, @Nullable String editorModel, AuthorizationCheckContextWithUserId authorizationContext);

	/**
	 * Gets a comment
	 * 
	 * @param commentId
	 *            the comment's id
	 * @param apiCallContext
	 *            the calling user
	 * @return the comment
	 */
	@CheckForNull
	GenericComment getComment(CommentId commentId, AuthorizationCheckContextWithLocale apiCallContext);

}
