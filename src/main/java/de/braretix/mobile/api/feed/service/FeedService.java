/*
 * Contract for the app's feed operations: reading a page of posts, reading, creating, editing and
 * deleting one post, the same for comments, and setting and listing likes. Every call takes the
 * viewer's AuthorizationContext, which the implementation passes on to the underlying services.
 * Create and update methods return the stored object read back after the write, so a null result
 * means it could not be read back.
 */
package de.braretix.mobile.api.feed.service;

import com.ellebex.toro.common.shared.model.ValidationException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.api.mobile.people.model.Profile;
import de.braretix.mobile.api.feed.model.Comment;
import de.braretix.mobile.api.feed.model.CommentContent;
import de.braretix.mobile.api.feed.model.CreatePostData;
import de.braretix.mobile.api.feed.model.Feed;
import de.braretix.mobile.api.feed.model.Like;
import de.braretix.mobile.api.feed.model.Post;
import de.braretix.mobile.api.feed.model.UpdatePostData;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The feeds (workstreams) of the mobile app: posts, their comments and likes. Reads of things that
 * do not exist or are not visible give null.
 */
@ParametersAreNonnullByDefault
public interface FeedService
{
    /**
     * The newest posts of the feed, or those not newer than offset if one is given.
     */
    @CheckForNull
    Feed getFeed(ItemId feedId, @Nullable Date offset, int limit, AuthorizationContext authContext);

    /**
     * Also null when the message exists but is not a microblog posting.
     */
    @CheckForNull
    Post getPost(WorkstreamMessageId postId, AuthorizationContext authContext);

    /**
     * Throws ValidationException when the post has no text, no editor model and no files;
     * otherwise returns the new post as read back.
     */
    @CheckForNull
    Post createPost(ItemId feedId, CreatePostData createPostData, AuthorizationContext authContext)
            throws ValidationException;

    @CheckForNull
    Post updatePost(WorkstreamMessageId postId, UpdatePostData updatePostData, AuthorizationContext authContext)
            throws ValidationException;

    void deletePost(WorkstreamMessageId postId, AuthorizationContext authContext);

    @CheckForNull
    ImmutableList<Comment> getComments(WorkstreamMessageId parentId, AuthorizationContext authContext);

    @CheckForNull
    Comment createComment(WorkstreamMessageId parentId, CommentContent content, AuthorizationContext authContext);

    @CheckForNull
    Comment updateComment(CommentId id, CommentContent content, AuthorizationContext authContext);

    void deleteComment(CommentId id, AuthorizationContext authContext);

    /**
     * Sets or clears the viewer's like and returns the resulting like state, or null if no status
     * is reported for the item.
     */
    @CheckForNull
    Like updateLike(ItemId itemId, boolean like, AuthorizationContext authContext);

    /**
     * All likers of the item in one set, without paging.
     */
    @CheckForNull
    ImmutableSet<Profile> getLikers(ItemId itemId, AuthorizationContext authContext);
}
