/*
 * Immutable API view of one comment, filled by its constructor and read through getters;
 * customInfo, editorModel, editedAt and editor may be null, the other fields are expected to be
 * non-null. The permission set is copied on construction, so later changes to the caller's set do
 * not show up here.
 */
package de.braretix.connect.api.comment.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.api.connect.person.model.Person;
import de.braretix.connect.api.common.model.Action;
import de.braretix.connect.api.like.model.Like;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class Comment {

    private final CommentId _id;
    private final ItemId _parentId;
    private final String _text;
    private final String _customInfo;
    private final String _editorModel;
    private final DateTime _postedAt;
    private final Person _author;
    private final DateTime _editedAt;
    private final Person _editor;
    /**
     * Declared as Set but always holds the ImmutableSet made in the constructor, so the set handed
     * out by getMay cannot be modified.
     */
    private final Set<Action> _may;
    private final Like _like;


    public Comment(CommentId id, ItemId parentId, String text, @Nullable String customInfo, @Nullable String editorModel,
            DateTime postedAt, Person author, @Nullable DateTime editedAt, @Nullable Person editor, Set<Action> may,
            Like like) {
        this._id = id;
        this._parentId = parentId;
        this._text = text;
        this._customInfo = customInfo;
        this._editorModel = editorModel;
        this._postedAt = postedAt;
        this._author = author;
        this._editedAt = editedAt;
        this._editor = editor;
        // ImmutableSet.copyOf throws NullPointerException when may is null or contains null, and
        // can return the same instance when may is already an ImmutableSet.
        this._may = ImmutableSet.copyOf(may);
        this._like = like;
    }


    @Nonnull
    public CommentId getId() {
        return _id;
    }


    @Nonnull
    public ItemId getParentId() {
        return _parentId;
    }


    @Nonnull
    public String getText() {
        return _text;
    }


    @CheckForNull
    public String getCustomInfo() {
        return _customInfo;
    }


    @CheckForNull
    public String getEditorModel() {
        return _editorModel;
    }


    @Nonnull
    public DateTime getPostedAt() {
        return _postedAt;
    }


    @Nonnull
    public Person getAuthor() {
        return _author;
    }


    @CheckForNull
    public DateTime getEditedAt() {
        return _editedAt;
    }


    @CheckForNull
    public Person getEditor() {
        return _editor;
    }


    /**
     * Callers get the immutable copy; any attempt to add or remove an action throws
     * UnsupportedOperationException.
     */
    @Nonnull
    public Set<Action> getMay() {
        return _may;
    }


    @Nonnull
    public Like getLike() {
        return _like;
    }

}
