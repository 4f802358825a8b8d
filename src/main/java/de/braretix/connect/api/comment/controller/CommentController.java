/*
 * Provides REST endpoints under /v1/comment to list, read, add, edit and delete comments on an
 * item, and to fetch comment metadata for that item. Read paths combine the comments from
 * CommentsService with like statuses fetched in one batch from LikeService, then turn each comment
 * into the API model through a converter built from that like map. An update writes through the
 * service and then reuses the single-comment read, so the caller gets the stored state back. The
 * caller's authorization context goes to every service call, and the metadata endpoint also checks
 * it here.
 */
package de.braretix.connect.api.comment.controller;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.comment.converter.CommentConverterFactory;
import de.braretix.connect.api.comment.model.Comment;
import de.braretix.connect.api.comment.model.CommentPost;
import de.braretix.connect.api.comment.model.CommentUpdateModel;
import de.braretix.connect.api.comment.model.CommentsMetadata;
import de.braretix.api.connect.common.model.ListSection;
import de.braretix.api.connect.common.model.ResponseStatus;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.comments.business.CommentsService;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.like.shared.model.LikeStatus;
import de.braretix.toolbox.ObjectUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Authorization;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Comment controller
 *
 */
@Controller
@RequestMapping("${api.root}/v1/comment")
@Api(tags = "Comment")
public class CommentController {

	/**
	 * Field-injected by Spring and used as the store for every read and write of comments.
	 */
	@Autowired
	private CommentsService _commentsService;

	/**
	 * Builds converters that turn a GenericComment into the API Comment, using a given like map.
	 */
	@Autowired
	private CommentConverterFactory _converterFactory;

	/**
	 * Used only to batch-load like statuses for the comments being returned.
	 */
	@Autowired
	private LikeService _likeService;

	@RequestMapping(value = "/metadata/{parentId}", method = RequestMethod.GET)
	@ResponseBody
	@Nonnull
	@ApiOperation(value = "Fetches meta data (such as number of comments and user rights) for commenting of the given item.", authorizations = @Authorization("oauth2"))
	public CommentsMetadata getCommentsMetadata(@Nonnull @PathVariable("parentId") final ItemId parentId, @Nonnull @AuthorizedContext AuthorizationContext authCtx) {
		// The read permission check runs first, so the count and the create flag are only computed
		// after it returns.
		authCtx.check(parentId, StaticAction.COMMENTS_READ);
		// may() yields a flag instead of failing, which tells the client whether it may post a new
		// comment on this item.
		return new CommentsMetadata(_commentsService.getCommentCount(parentId), authCtx.may(parentId, StaticAction.COMMENT_CREATE));
	}

	@RequestMapping(method = RequestMethod.GET)
	@ResponseBody
	@Nonnull
	@ApiOperation(value = "Fetches all comments of a given parent.", authorizations = @Authorization("oauth2"))
	public ListSection<Comment> getComments(
		@Nonnull @RequestParam(value = "parentId", required = true) final ItemId parentId,
		@Nullable @RequestParam(value = "max", required = false) Integer max,
		@RequestParam(value = "newestFirst", required = false, defaultValue = "true") boolean newestFirst,
		@Nonnull @AuthorizedContext final AuthorizationContext authContext
	) {
		// A missing max becomes Integer.MAX_VALUE, so omitting it asks the service for up to
		// 2147483647 comments. newestFirst defaults to true when the parameter is absent.
		final ListAndCount<GenericComment> commentsByParentId = _commentsService.getCommentsByParentId(parentId, max != null ? max : Integer.MAX_VALUE, newestFirst, authContext);
		// The ids are collected into a set first, so the like statuses of the whole page are
		// fetched in one call and not once per comment.
		final ImmutableSet<CommentId> commentIds = FluentIterable.from(commentsByParentId)
			.transform(Identifiables.<CommentId>toId())
			.toSet();
		// This map must cover the returned comments, because the converter built from it looks up
		// each comment's like status there.
		final Map<CommentId, LikeStatus> likes = _likeService.getLikes(commentIds, authContext);
		// The same converter instance is applied to each comment in the order the service returned
		// them.
		final List<Comment> comments = commentsByParentId.stream()
			.map(_converterFactory.converter(likes))
			.collect(Collectors.toList());
		// The section pairs the converted list with the count reported by the service, which can
		// differ from the list size when max limits the result.
		return new ListSection<>(comments, commentsByParentId.getMaxCount());
	}

	@RequestMapping(method = RequestMethod.POST)
	@ResponseBody
	@Nonnull
	@ApiOperation(value = "Adds a new comment.", authorizations = @Authorization("oauth2"))
	public CommentId addComment(@Nonnull @RequestBody CommentPost commentPost, @Nonnull @AuthorizedContext AuthorizationContext authContext) {
		// The parent item comes from the request body, not from the path, and the new comment's id
		// is returned as the body.
		return _commentsService.addComment(commentPost.getText(), commentPost.getCustomInfo(), commentPost.getParentId(), commentPost.getEditorModel(), authContext);
	}

	@RequestMapping(value = "/{commentId}", method = RequestMethod.PUT)
	@ResponseBody
	@ApiOperation(value = "Updates the comment", authorizations = @Authorization("oauth2"))
	public Comment updateComment(@Nonnull @PathVariable("commentId") CommentId commentId, @Nonnull @RequestBody final CommentUpdateModel updateModel, @Nonnull @AuthorizedContext final AuthorizationContext authContext) {
		// Text is trimmed before it is stored, so getText() must not be null, and leading or
		// trailing whitespace is never saved.
		_commentsService.editComment(commentId, updateModel.getText().trim(), updateModel.getEditorModel(), authContext);
		// The comment is read back through getComment, so the response shows the stored text and
		// current like status and needs read access as well.
		return getComment(commentId, authContext);
	}

	@RequestMapping(value = "/{commentId}", method = RequestMethod.GET)
	@ResponseBody
	@Nonnull
	@ApiOperation(value = "Gets a comment by the given id.", authorizations = @Authorization("oauth2"))
	public Comment getComment(@Nonnull @PathVariable("commentId") final CommentId commentId, @Nonnull @AuthorizedContext final AuthorizationContext authContext) {
		// The service result passes through ObjectUtil.checkNotNull before its id is used for the
		// like lookup.
		final GenericComment genericComment = ObjectUtil.checkNotNull(_commentsService.getComment(commentId, authContext));
		// A one-element id set lets the single comment use the same batch like lookup and
		// converter as the list endpoint.
		final ImmutableMap<CommentId, LikeStatus> likes = _likeService.getLikes(ImmutableSet.of(genericComment.getId()), authContext);
		return _converterFactory.converter(likes).apply(genericComment);
	}

	@RequestMapping(value = "/{commentId}", method = RequestMethod.DELETE)
	@ResponseBody
	@Nonnull
	@ApiOperation(value = "Removes a comment.", authorizations = @Authorization("oauth2"))
	public ResponseStatus deleteComment(@Nonnull @PathVariable("commentId") final CommentId commentId, @Nonnull @AuthorizedContext final AuthorizationContext authContext) {
		_commentsService.deleteComment(commentId, authContext);
		// SUCCESS is returned once deleteComment has returned without throwing.
		return ResponseStatus.SUCCESS;
	}
}
