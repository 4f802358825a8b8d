/*
 * Holds the data of one feed post as final fields that are set once in the constructor and only
 * read afterwards. The constructor reduces the caller's nullable set of allowed actions to three
 * permission flags through the private may checks and stores them in a nested PostPermissions
 * object. After that, the action set is gone, and only getAllowed exposes the outcome. Origin name
 * and published date may be null; the other constructor parameters are non-null by default.
 */
package de.braretix.mobile.api.feed.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.api.mobile.people.model.Profile;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * A post of a feed.
 */
@ParametersAreNonnullByDefault
public class Post
{
    private final ItemId _id;
    private final String _text;
    private final String _quillDelta;
    private final ImmutableList<Attachment> _attachments;
    private final ItemId _originId;
    /**
     * May be null even though _originId is marked non-null, so callers can have an origin id
     * without a name.
     */
    private final String _originName;
    private final DateTime _publishedDate;
    private final Profile _author;
    private final Like _like;
    /**
     * Stored exactly as passed in; this class neither derives it from nor checks it against any
     * comment data.
     */
    private final int _numberOfComments;
    /**
     * Only holder of the permission outcome, and it cannot be recomputed later because the action
     * set is not kept.
     */
    private final PostPermissions _allowed;

    public Post(final ItemId id, final String text, final String quillDelta,
                final ImmutableList<Attachment> attachments, final ItemId originId,
                @Nullable final String originName, @Nullable final DateTime publishedDate,
                final Profile author, final Like like, final int numberOfComments,
                @Nullable final ImmutableSet<Action> may)
    {
        _id = id;
        _text = text;
        _quillDelta = quillDelta;
        _attachments = attachments;
        _originId = originId;
        _originName = originName;
        _publishedDate = publishedDate;
        _author = author;
        _like = like;
        _numberOfComments = numberOfComments;

        // Permissions are computed once here, and the action set itself is not kept. For example,
        // {COMMENT_CREATE, WORKSTREAM_EDIT} gives comment=true, delete=false and edit=true.
        _allowed = new PostPermissions(mayComment(may), mayDelete(may), mayEdit(may));
    }

    @Nonnull
    public ItemId getId()
    {
        return _id;
    }

    @Nonnull
    public String getText()
    {
        return _text;
    }

    @Nonnull
    public String getQuillDelta()
    {
        return _quillDelta;
    }

    @Nonnull
    public ImmutableList<Attachment> getAttachments()
    {
        return _attachments;
    }

    @Nonnull
    public ItemId getOriginId()
    {
        return _originId;
    }

    @CheckForNull
    public String getOriginName()
    {
        return _originName;
    }

    /**
     * Callers must handle null, for example a post with no published date.
     */
    @CheckForNull
    public DateTime getPublishedDate()
    {
        return _publishedDate;
    }

    @Nonnull
    public Profile getAuthor()
    {
        return _author;
    }

    @Nonnull
    public Like getLike()
    {
        return _like;
    }

    public int getNumberOfComments()
    {
        return _numberOfComments;
    }

    @Nonnull
    public PostPermissions getAllowed()
    {
        return _allowed;
    }

    /**
     * Each check is null-safe, so a null set means nothing is allowed.
     */
    private boolean mayComment(@Nullable final ImmutableSet<Action> may)
    {
        return may != null && may.contains(StaticAction.COMMENT_CREATE);
    }

    /**
     * Delete rights come only from WORKSTREAM_DELETE, so {WORKSTREAM_EDIT} alone gives edit=true
     * and delete=false.
     */
    private boolean mayDelete(@Nullable final ImmutableSet<Action> may)
    {
        return may != null && may.contains(StaticAction.WORKSTREAM_DELETE);
    }

    private boolean mayEdit(@Nullable final ImmutableSet<Action> may)
    {
        return may != null && may.contains(StaticAction.WORKSTREAM_EDIT);
    }

    /**
     * Flags whether the requesting user has the specified permissions.
     */
    private static final class PostPermissions
    {
        /**
         * Each flag is fixed at construction; a change in permissions needs a new Post.
         */
        private final boolean _comment;
        private final boolean _delete;
        private final boolean _edit;

        private PostPermissions(final boolean comment, final boolean delete, final boolean edit)
        {
            _comment = comment;
            _delete = delete;
            _edit = edit;
        }

        public boolean isComment()
        {
            return _comment;
        }
        public boolean isDelete()
        {
            return _delete;
        }
        public boolean isEdit()
        {
            return _edit;
        }
    }
}
