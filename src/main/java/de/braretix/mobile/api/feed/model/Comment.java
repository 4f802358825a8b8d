/*
 * Immutable value holding one comment for the app: its ids, text, optional editor model, author,
 * dates, a Like snapshot and two permission flags. The constructor takes the flags as plain
 * booleans and wraps them in a CommentPermissions object, so callers read them through
 * getAllowed(). FeedServiceImpl.toComments builds these objects and derives both flags from the
 * source comment's permission set.
 */
package de.braretix.mobile.api.feed.model;

import de.braretix.api.mobile.people.model.Profile;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * A comment on a post as the app shows it, with its likes and whether the viewer may edit or
 * delete it.
 */
@ParametersAreNonnullByDefault
public class Comment
{
    private final CommentId _id;
    /**
     * Id of the item the comment belongs to, copied by FeedServiceImpl from the source comment's
     * parent id.
     */
    private final ItemId _parentId;
    private final String _text;
    /**
     * Nullable serialized editor model; when it is null, _text is the only form of the content.
     */
    private final String _editorModel;
    private final Profile _author;
    private final DateTime _postedDate;
    private final DateTime _editedDate;
    /**
     * Snapshot of the like count and the viewer's like state taken when the comment was mapped; it
     * is not refreshed afterwards.
     */
    private final Like _like;
    private final CommentPermissions _allowed;

    public Comment(final CommentId id, final ItemId parentId, final String text, @Nullable final String editorModel,
                   final Profile author, final DateTime postedDate, @Nullable final DateTime editedDate,
                   final Like like, final boolean mayEdit, final boolean mayDelete)
    {
        _id = id;
        _parentId = parentId;
        _text = text;
        _editorModel = editorModel;
        _author = author;
        _postedDate = postedDate;
        _editedDate = editedDate;
        _like = like;
        // The two booleans are bundled into one nested object. For example, mayEdit=true and
        // mayDelete=false give isEdit() true and isDelete() false.
        _allowed = new CommentPermissions(mayEdit, mayDelete);
    }

    @Nonnull
    public CommentId getId()
    {
        return _id;
    }

    @Nonnull
    public ItemId getParentId()
    {
        return _parentId;
    }

    @Nonnull
    public String getText()
    {
        return _text;
    }

    @CheckForNull
    public String getEditorModel()
    {
        return _editorModel;
    }

    @Nonnull
    public Profile getAuthor()
    {
        return _author;
    }

    @Nonnull
    public DateTime getPostedDate()
    {
        return _postedDate;
    }

    @CheckForNull
    public DateTime getEditedDate()
    {
        return _editedDate;
    }

    @Nonnull
    public Like getLike()
    {
        return _like;
    }

    @Nonnull
    public CommentPermissions getAllowed()
    {
        return _allowed;
    }

    /**
     * Read-only pair of flags; its constructor is private, so only Comment can create one.
     */
    public static final class CommentPermissions
    {
        private final boolean _edit;
        private final boolean _delete;

        private CommentPermissions(final boolean edit, final boolean delete)
        {
            _edit = edit;
            _delete = delete;
        }

        public boolean isEdit()
        {
            return _edit;
        }

        public boolean isDelete()
        {
            return _delete;
        }
    }
}
