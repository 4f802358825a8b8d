/*
 * Exposes the feed's REST endpoints: reading a feed page, creating, reading, updating and deleting
 * posts, listing and editing comments on posts, and setting and listing likes on items. Each
 * handler takes the typed ids from the path, an optional JSON body and the caller's
 * AuthorizationContext, and passes them unchanged to the single injected FeedService. It then
 * wraps whatever comes back with ok or okOrNotFound. No state is kept between requests beyond the
 * service reference, so handlers can be called in any order. Whether an id exists, or whether the
 * caller may act on it, is decided by the service, not here.
 */
package de.braretix.mobile.api.feed.controller;

import static de.braretix.api.mobile.common.utils.Responses.ok;
import static de.braretix.api.mobile.common.utils.Responses.okOrNotFound;

import com.ellebex.toro.common.shared.model.ValidationException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.api.mobile.common.JustMobileApiIdCustomEditors;
import de.braretix.api.mobile.common.utils.Controllers;
import de.braretix.mobile.api.feed.model.Comment;
import de.braretix.mobile.api.feed.model.CommentContent;
import de.braretix.mobile.api.feed.model.CreatePostData;
import de.braretix.mobile.api.feed.model.Feed;
import de.braretix.mobile.api.feed.model.Like;
import de.braretix.mobile.api.feed.model.Post;
import de.braretix.mobile.api.feed.model.UpdatePostData;
import de.braretix.mobile.api.feed.service.FeedService;
import de.braretix.api.mobile.people.model.Profile;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for the feed.
 */
@RestController
@ParametersAreNonnullByDefault
@RequestMapping(value = Controllers.PATH + "/feed")
@Tag(name = "Feed")
public class FeedController extends JustMobileApiIdCustomEditors
{
    /**
     * This is the only collaborator. It is set once by the constructor and shared by every request
     * thread, so the controller holds no per-request state of its own.
     */
    private final FeedService _feedService;

    /**
     * Spring injects the service through this constructor; because the field is final, the
     * controller cannot be built without a service.
     */
    @Autowired
    public FeedController(final FeedService feedService)
    {
        _feedService = feedService;
    }

    /**
     * Paging is by time rather than by position: offset is an optional ISO-8601 date-time that
     * Spring parses according to DateTimeFormat, and limit falls back to 10 when the query
     * parameter is missing. A plain GET on the feed id therefore asks the service for 10 posts
     * with a null offset. Neither value is range-checked here, so a negative or very large limit
     * goes straight to the service.
     */
    @GetMapping("/{id}")
    @Operation(description = "Returns the feed for the given id.")
    @Nonnull
    public ResponseEntity<Feed> getFeed(@PathVariable("id") final ItemId feedId,
                                        @Nullable @RequestParam(value = "offset", required = false)
                                                @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
                                                final Date offset,
                                        @RequestParam(value = "limit", defaultValue = "10")
                                                final Integer limit,
                                        @AuthorizedContext final AuthorizationContext authContext)
    {
        // A null feed is not checked here; it is left for okOrNotFound to turn into the response.
        final Feed feed = _feedService.getFeed(feedId, offset, limit, authContext);
        return okOrNotFound(feed);
    }

    @GetMapping("/posts/{id}")
    @Operation(description = "Returns a post.")
    @Nonnull
    public ResponseEntity<Post> getPost(@PathVariable("id") final WorkstreamMessageId postId,
                                         @AuthorizedContext final AuthorizationContext authContext)
    {
        final Post post = _feedService.getPost(postId, authContext);
        return okOrNotFound(post);
    }

    /**
     * The headers and consumes conditions both require a JSON content type, so a request without
     * one does not match this handler. The {id} here is the feed's ItemId, whereas the post routes
     * below take a WorkstreamMessageId under /posts.
     */
    @PostMapping(path = "/{id}", headers = "content-type=application/json",
                 consumes = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Creates a post.")
    @Nonnull
    public ResponseEntity<Post> createPost(@PathVariable("id") final ItemId feedId,
                                           @RequestBody final CreatePostData createPostData,
                                           @AuthorizedContext
                                           final AuthorizationContext authContext)
            throws ValidationException
    {
        // A ValidationException raised by the service for bad post data is not caught here; it
        // propagates out of the handler to Spring's exception handling.
        final Post post = _feedService.createPost(feedId, createPostData, authContext);
        return okOrNotFound(post);
    }


    /**
     * This uses the same JSON-only matching as createPost. The UpdatePostData body carries
     * nullable text fields plus lists of files to add and delete.
     */
    @PutMapping(path = "/posts/{id}", headers = "content-type=application/json",
                consumes = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Updates a post.")
    @Nonnull
    public ResponseEntity<Post> updatePost(@PathVariable("id") final WorkstreamMessageId postId,
                                           @RequestBody final UpdatePostData updatePostData,
                                           @AuthorizedContext
                                           final AuthorizationContext authContext)
            throws ValidationException
    {
        final Post post = _feedService.updatePost(postId, updatePostData, authContext);
        return okOrNotFound(post);
    }

    @DeleteMapping("/posts/{id}")
    @Operation(description = "Deletes a post.")
    @Nonnull
    public ResponseEntity<Void> deletePost(@PathVariable("id") final WorkstreamMessageId postId,
                                           @AuthorizedContext final AuthorizationContext authContext)
    {
        _feedService.deletePost(postId, authContext);
        return ok(); // don't return 'notFound' here as we don't care whether 'postId' exists
    }

    /**
     * Comments are listed and created under their parent post's WorkstreamMessageId, but they are
     * updated and deleted by their own CommentId under /comments.
     */
    @GetMapping("/posts/{id}/comments")
    @Operation(description = "Retrieve comments of a post.")
    @Nonnull
    public ResponseEntity<ImmutableList<Comment>> getComments(
            @PathVariable("id") final WorkstreamMessageId parentId,
            @AuthorizedContext final AuthorizationContext authContext)
    {
        final ImmutableList<Comment> comments = _feedService.getComments(parentId, authContext);
        return okOrNotFound(comments);
    }

    @PostMapping("/posts/{id}/comments")
    @Operation(description = "Create a comment.")
    @Nonnull
    public ResponseEntity<Comment> createComment(
            @PathVariable("id") final WorkstreamMessageId parentId,
            @RequestBody final CommentContent createCommentData,
            @AuthorizedContext final AuthorizationContext authContext)
    {
        // The same CommentContent body type is used both for creating and for updating a comment.
        final Comment comment = _feedService.createComment(parentId, createCommentData, authContext);
        return okOrNotFound(comment);
    }

    @PutMapping("/comments/{id}")
    @Operation(description = "Update a comment.")
    @Nonnull
    public ResponseEntity<Comment> updateComment(@PathVariable("id") final CommentId id,
                                                 @RequestBody final CommentContent update,
                                                 @AuthorizedContext
                                                 final AuthorizationContext authContext)
    {
        final Comment comment = _feedService.updateComment(id, update, authContext);
        return okOrNotFound(comment);
    }

    @DeleteMapping("/comments/{id}")
    @Operation(description = "Update a comment.")
    @Nonnull
    public ResponseEntity<Void> deleteComment(@PathVariable("id") final CommentId id,
                                              @AuthorizedContext
                                              final AuthorizationContext authContext)
    {
        _feedService.deleteComment(id, authContext);
        return ok(); // don't return 'notFound' here as we don't care whether 'id' exists
    }

    /**
     * The request body is a bare JSON true or false, not an object, and Spring binds it to the
     * primitive boolean. The value goes straight to the service, which decides how the caller's
     * like on the item changes. Likes are keyed by a generic ItemId rather than a post id.
     */
    @PutMapping("/likes/{itemId}")
    @Operation(description = "Updates the like on an item.")
    @Nonnull
    public ResponseEntity<Like> updateLike(@PathVariable("itemId") final ItemId itemId,
                                           @RequestBody final boolean like,
                                           @AuthorizedContext
                                           final AuthorizationContext authContext)
    {
        final Like updatedLike = _feedService.updateLike(itemId, like, authContext);
        return okOrNotFound(updatedLike);
    }

    /**
     * Because the result is an ImmutableSet, each equal Profile appears at most once in the
     * response.
     */
    @GetMapping("/likes/{itemId}/likers")
    @Operation(description = "Retrieve profiles liking the given item.")
    @Nonnull
    public ResponseEntity<ImmutableSet<Profile>> getLikers(
            @PathVariable("itemId") final ItemId itemId,
            @AuthorizedContext final AuthorizationContext authContext)
    {
        final ImmutableSet<Profile> likers = _feedService.getLikers(itemId, authContext);
        return okOrNotFound(likers);
    }
}
