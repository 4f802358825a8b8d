/*
 * Implements the feed operations by delegating to the item, workstream, comments and like services
 * and mapping their models into the app's Post, Comment, Like and Attachment objects. Writes go to
 * the backing service first and are then read back through getPost or getComment, so the returned
 * object reflects stored state and permissions. Posts and comments are mapped in batches by
 * toPosts and toComments, which collect the ids of a batch before building each object.
 * Attachments are mapped one at a time by their concrete type.
 */
package de.braretix.mobile.api.feed.service.impl;

import com.ellebex.toro.common.shared.model.ValidationException;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.api.mobile.people.model.Profile;
import de.braretix.api.mobile.people.service.PeopleMapper;
import de.braretix.mobile.api.feed.model.Attachment;
import de.braretix.mobile.api.feed.model.Comment;
import de.braretix.mobile.api.feed.model.CommentContent;
import de.braretix.mobile.api.feed.model.CreatePostData;
import de.braretix.mobile.api.feed.model.Feed;
import de.braretix.mobile.api.feed.model.Like;
import de.braretix.mobile.api.feed.model.Post;
import de.braretix.mobile.api.feed.model.TempFile;
import de.braretix.mobile.api.feed.model.UpdatePostData;
import de.braretix.mobile.api.feed.service.FeedService;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.comments.business.CommentsService;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.like.shared.model.LikeStatus;
import de.braretix.onx.workstream.business.WorkstreamService;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.attachments.DriveDocumentAttachment;
import de.braretix.onx.workstream.shared.model.attachments.ImageAttachment;
import de.braretix.onx.workstream.shared.model.attachments.LinkAttachment;
import de.braretix.onx.workstream.shared.model.attachments.PollAttachment;
import de.braretix.onx.workstream.shared.model.attachments.VideoLinkAttachment;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPosting;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPostingCreateModel;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPostingEditModel;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import java.util.Date;
import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Feeds are the workstreams of items. Only microblog postings are posts of the app; the other
 * workstream messages (entity created, album created, ...) are left out of feeds. Likes and comment
 * counts of a page of posts are loaded in one call each.
 */
@Service("MobileApiFeedService")
@ParametersAreNonnullByDefault
public class FeedServiceImpl implements FeedService
{
    /**
     * Type names written into Attachment for the five known attachment classes; toAttachment falls
     * back to the enum name for any other type.
     */
    private static final String DRIVE_DOCUMENT = "DRIVE_DOCUMENT";
    private static final String IMAGE = "IMAGE";
    private static final String LINK = "LINK";
    private static final String VIDEO = "VIDEO";
    private static final String POLL = "POLL";

    /**
     * Collaborators injected once through the constructor; the class holds no other mutable state.
     */
    private final ItemService _itemService;
    private final WorkstreamService _workstreamService;
    private final CommentsService _commentsService;
    private final LikeService _likeService;
    private final PeopleMapper _peopleMapper;

    @Autowired
    public FeedServiceImpl(final ItemService itemService,
                           final WorkstreamService workstreamService,
                           final CommentsService commentsService,
                           final LikeService likeService,
                           @Qualifier("MobileApiPeopleMapper") final PeopleMapper peopleMapper)
    {
        _itemService = itemService;
        _workstreamService = workstreamService;
        _commentsService = commentsService;
        _likeService = likeService;
        _peopleMapper = peopleMapper;
    }

    @CheckForNull
    @Override
    public Feed getFeed(final ItemId feedId, @Nullable final Date offset, final int limit,
                        final AuthorizationContext authContext)
    {
        // An unknown feed id gives null rather than an empty feed.
        final Item<? extends ItemId> item = _itemService.getById(feedId);
        if (item == null)
        {
            return null;
        }
        // The backend page is fetched with offset and limit first and only then narrowed to
        // microblog postings, so a page can hold fewer posts than limit. For example, limit 20
        // with 3 other messages in the page yields 17 posts.
        final ImmutableList<MicroblogPosting> postings = _workstreamService
                .getWorkstreamForMobile(item, offset, limit, false, authContext)
                .getMessages()
                .stream()
                .filter(MicroblogPosting.class::isInstance)
                .map(MicroblogPosting.class::cast)
                .collect(ImmutableList.toImmutableList());
        // The last argument tells the app whether the viewer may post to this feed, checked
        // against the item for WORKSTREAM_POST.
        return new Feed(item.getId(), toPosts(postings, authContext),
                authContext.may(item, ImmutableSet.of(StaticAction.WORKSTREAM_POST)));
    }

    @CheckForNull
    @Override
    public Post getPost(final WorkstreamMessageId postId, final AuthorizationContext authContext)
    {
        // A missing message and a message of another type are handled alike: both give null.
        final WorkstreamMessage message = _workstreamService.getMessage(postId, authContext);
        if (!(message instanceof MicroblogPosting posting))
        {
            return null;
        }
        // Reuses the batch mapper with a one-element list, so likes and the comment count are
        // loaded the same way as for a feed page; the result has exactly one entry.
        return toPosts(ImmutableList.of(posting), authContext).get(0);
    }

    @CheckForNull
    @Override
    public Post createPost(final ItemId feedId, final CreatePostData createPostData,
                           final AuthorizationContext authContext) throws ValidationException
    {
        // Validation runs before anything is written, so an empty post never reaches the
        // workstream service. A post with only files passes, for example null text, null
        // quillDelta and one TempFile.
        checkNotEmpty(createPostData.getText(), createPostData.getQuillDelta(), createPostData.getFiles());
        // Null title, text and delta become empty strings before they are handed to the create
        // model.
        final MicroblogPostingCreateModel createModel = new MicroblogPostingCreateModel(
                feedId,
                Strings.nullToEmpty(createPostData.getTitle()),
                Strings.nullToEmpty(createPostData.getText()),
                Strings.nullToEmpty(createPostData.getQuillDelta()),
                null,
                false,
                toAttachments(createPostData.getFiles()),
                null,
                null);
        // The new post is read back rather than built from the create model, so the result carries
        // the stored id, stored attachments and like state. The result can still be null if
        // getPost cannot read the post.
        final WorkstreamMessageId postId = _workstreamService.postToMicroblog(createModel, authContext);
        return getPost(postId, authContext);
    }

    @CheckForNull
    @Override
    public Post updatePost(final WorkstreamMessageId postId, final UpdatePostData updatePostData,
                           final AuthorizationContext authContext) throws ValidationException
    {
        // The edit is attempted only for an existing microblog posting; anything else gives null
        // before any write.
        if (!(_workstreamService.getMessage(postId, authContext) instanceof MicroblogPosting))
        {
            return null;
        }
        // Files to add become drive document attachments exactly as in createPost; files to delete
        // are passed through unchanged.
        final MicroblogPostingEditModel editModel = new MicroblogPostingEditModel(
                postId,
                Strings.nullToEmpty(updatePostData.getTitle()),
                Strings.nullToEmpty(updatePostData.getText()),
                Strings.nullToEmpty(updatePostData.getQuillDelta()),
                null,
                null,
                toAttachments(updatePostData.getFilesToAdd()),
                updatePostData.getFilesToDelete(),
                null,
                null);
        _workstreamService.editMicroblogPosting(editModel, authContext);
        return getPost(postId, authContext);
    }

    @Override
    public void deletePost(final WorkstreamMessageId postId, final AuthorizationContext authContext)
    {
        // Goes straight to the workstream service, without the message-type check that updatePost
        // makes.
        _workstreamService.deleteMessage(postId, authContext);
    }

    @CheckForNull
    @Override
    public ImmutableList<Comment> getComments(final WorkstreamMessageId parentId, final AuthorizationContext authContext)
    {
        // Returns null for a parent the workstream service does not return. Any message type is
        // accepted here, not just microblog postings.
        if (_workstreamService.getMessage(parentId, authContext) == null)
        {
            return null;
        }
        // Integer.MAX_VALUE as the limit loads all comments of the post in one call.
        final ListAndCount<GenericComment> comments =
                _commentsService.getCommentsByParentId(parentId, Integer.MAX_VALUE, false, authContext);
        return toComments(ImmutableList.copyOf(comments), authContext);
    }

    @CheckForNull
    @Override
    public Comment createComment(final WorkstreamMessageId parentId, final CommentContent content,
                                 final AuthorizationContext authContext)
    {
        // The new comment is read back afterwards so that its permissions and like state come from
        // storage.
        final CommentId commentId = _commentsService.addComment(content.getText(), null, parentId,
                content.getEditorModel(), authContext);
        return getComment(commentId, authContext);
    }

    @CheckForNull
    @Override
    public Comment updateComment(final CommentId id, final CommentContent content, final AuthorizationContext authContext)
    {
        // The text is trimmed before saving, so "  hi " is stored as "hi". content.getText() must
        // be non-null, or trim() throws.
        _commentsService.editComment(id, content.getText().trim(), content.getEditorModel(), authContext);
        return getComment(id, authContext);
    }

    @Override
    public void deleteComment(final CommentId id, final AuthorizationContext authContext)
    {
        _commentsService.deleteComment(id, authContext);
    }

    @CheckForNull
    @Override
    public Like updateLike(final ItemId itemId, final boolean like, final AuthorizationContext authContext)
    {
        // The like is written first and then re-read for this single item, so the returned count
        // includes the change just made. The result is null when the like service reports no
        // status for the item.
        _likeService.setLikeAndSubscription(itemId, like, authContext);
        final LikeStatus likeStatus = _likeService.getLikes(ImmutableSet.of(itemId), authContext).get(itemId);
        return likeStatus == null ? null : toLike(likeStatus);
    }

    @CheckForNull
    @Override
    public ImmutableSet<Profile> getLikers(final ItemId itemId, final AuthorizationContext authContext)
    {
        // Offset 0 and Integer.MAX_VALUE fetch every liker in one call. Collecting into a set
        // drops profiles that Profile's equals treats as duplicates.
        return _likeService.getAllLikers(itemId, 0, Integer.MAX_VALUE, authContext)
                .stream()
                .map(_peopleMapper::toProfile)
                .collect(ImmutableSet.toImmutableSet());
    }

    @CheckForNull
    private Comment getComment(final CommentId commentId, final AuthorizationContext authContext)
    {
        // Null when the comments service returns no comment; otherwise the comment is mapped
        // through the batch path with a one-element list.
        final GenericComment comment = _commentsService.getComment(commentId, authContext);
        if (comment == null)
        {
            return null;
        }
        return toComments(ImmutableList.of(comment), authContext).get(0);
    }

    @Nonnull
    private ImmutableList<Post> toPosts(final ImmutableList<MicroblogPosting> postings,
                                        final AuthorizationContext authContext)
    {
        // The set of batch ids is the key for both lookups below; the resulting maps are then read
        // once per posting.
        final ImmutableSet<WorkstreamMessageId> ids = postings.stream()
                .map(MicroblogPosting::getId)
                .collect(ImmutableSet.toImmutableSet());
        final ImmutableMap<WorkstreamMessageId, LikeStatus> likes = _likeService.getLikes(ids, authContext);
        final ImmutableMap<ItemId, Integer> commentCounts = _commentsService.getCommentsCounts(ids);
        // Postings are mapped in input order. Attachments mapped to null are dropped, a missing
        // publish time stays null, and a missing like status becomes an empty Like. A missing
        // comment count becomes 0, so a post with no entry in commentCounts shows 0 comments.
        return postings.stream()
                .map(posting -> new Post(
                        posting.getId(),
                        Strings.nullToEmpty(posting.getText()),
                        Strings.nullToEmpty(posting.getQuillDelta()),
                        posting.getAttachments().stream()
                                .map(FeedServiceImpl::toAttachment)
                                .filter(Objects::nonNull)
                                .collect(ImmutableList.toImmutableList()),
                        posting.getOriginId(),
                        posting.getOriginName(),
                        posting.getPublishedAt() != null ? new DateTime(posting.getPublishedAt()) : null,
                        _peopleMapper.toProfile(posting.getAuthor()),
                        toLike(likes.get(posting.getId())),
                        Objects.requireNonNullElse(commentCounts.get(posting.getId()), 0),
                        posting.getMay()))
                .collect(ImmutableList.toImmutableList());
    }

    @Nonnull
    private ImmutableList<Comment> toComments(final ImmutableList<GenericComment> comments,
                                              final AuthorizationContext authContext)
    {
        // Same batching as in toPosts, with one like lookup for all comments; no comment counts
        // are loaded here.
        final ImmutableSet<CommentId> ids = comments.stream()
                .map(GenericComment::getId)
                .collect(ImmutableSet.toImmutableSet());
        final ImmutableMap<CommentId, LikeStatus> likes = _likeService.getLikes(ids, authContext);
        // Each flag is true only if the permission set exists and contains the matching action, so
        // a null set gives false for both. The posted time is wrapped without a null check, so
        // every source comment must have one.
        return comments.stream()
                .map(comment -> new Comment(
                        comment.getId(),
                        comment.getParentId(),
                        comment.getText(),
                        comment.getEditorModel(),
                        _peopleMapper.toProfile(comment.getAuthor()),
                        new DateTime(comment.getPostedAt()),
                        comment.getEditedAt() != null ? new DateTime(comment.getEditedAt()) : null,
                        toLike(likes.get(comment.getId())),
                        comment.getPermissions() != null && comment.getPermissions().contains(StaticAction.COMMENT_EDIT),
                        comment.getPermissions() != null && comment.getPermissions().contains(StaticAction.COMMENT_DELETE)))
                .collect(ImmutableList.toImmutableList());
    }

    @Nonnull
    private static Like toLike(@Nullable final LikeStatus likeStatus)
    {
        // A missing status yields zero likes, not liked and not allowed to like, so callers always
        // get a non-null Like.
        if (likeStatus == null)
        {
            return new Like(0, false, false);
        }
        return new Like(likeStatus.getLikeCount(), likeStatus.isDoILike(), likeStatus.mayLikeOrUnlike());
    }

    /**
     * Attachments that are not stored yet (without id) cannot be shown and are left out.
     */
    @CheckForNull
    private static Attachment toAttachment(final de.braretix.onx.workstream.shared.model.attachments.Attachment attachment)
    {
        // Checked first, so an attachment without an id is dropped whatever its type.
        final ItemId id = attachment.getId();
        if (id == null)
        {
            return null;
        }
        // Each known type takes its title from its own source. Documents and polls get an empty
        // URL, while null image, link and video URLs become empty strings.
        if (attachment instanceof DriveDocumentAttachment document)
        {
            return new Attachment(id, DRIVE_DOCUMENT, document.getName(), "");
        }
        if (attachment instanceof ImageAttachment image)
        {
            return new Attachment(id, IMAGE, image.getTitle(), Strings.nullToEmpty(image.getUrl()));
        }
        if (attachment instanceof LinkAttachment link)
        {
            return new Attachment(id, LINK, link.getRawTitle(), Strings.nullToEmpty(link.getUrl()));
        }
        if (attachment instanceof VideoLinkAttachment video)
        {
            return new Attachment(id, VIDEO, video.getVideolink().getTitle(),
                    Strings.nullToEmpty(video.getVideolink().getUrl()));
        }
        if (attachment instanceof PollAttachment poll)
        {
            return new Attachment(id, POLL, poll.getPoll().getQuestion(), "");
        }
        // Any other attachment type keeps its id and uses its enum type name, with no title and an
        // empty URL.
        return new Attachment(id, attachment.getType().name(), null, "");
    }

    @Nonnull
    private static ImmutableList<DriveDocumentAttachment> toAttachments(final ImmutableList<TempFile> files)
    {
        // Each temp file becomes a drive document attachment keyed by its temp id. A missing MIME
        // type falls back to application/octet-stream, the generic binary type.
        return files.stream()
                .map(file -> new DriveDocumentAttachment(file.getTempId(), file.getName(),
                        file.getMimeType() != null ? file.getMimeType() : "application/octet-stream"))
                .collect(ImmutableList.toImmutableList());
    }

    private static void checkNotEmpty(@Nullable final String text, @Nullable final String quillDelta,
                                      final ImmutableList<TempFile> files) throws ValidationException
    {
        // Fails only when all three are empty; a title alone does not count. For example, title
        // "Hi" with null text, null delta and no files throws.
        if (Strings.isNullOrEmpty(text) && Strings.isNullOrEmpty(quillDelta) && files.isEmpty())
        {
            throw new ValidationException("A post needs a text or an attachment");
        }
    }
}
