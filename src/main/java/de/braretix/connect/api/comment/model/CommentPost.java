/*
 * Jackson request body for a new comment, built through the annotated constructor from "text",
 * "parentId", "customInfo" and "editorModel"; the last two are marked nullable, and their getters
 * pass a null on to the caller.
 */
package de.braretix.connect.api.comment.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A new comment: its text, the item it comments, and optionally custom info (an attachment id) and
 * the rich text editor's model of the text.
 */
public class CommentPost {

    private final String _text;
    private final ItemId _parentId;
    private final String _customInfo;
    private final String _editorModel;


    /**
     * No validation happens here: text and parentId are stored as received even though their
     * getters are marked non-null.
     */
    @JsonCreator
    public CommentPost(@JsonProperty("text") String text,
                       @JsonProperty("parentId") ItemId parentId,
                       @Nullable @JsonProperty("customInfo") String customInfo,
                       @Nullable @JsonProperty("editorModel") String editorModel) {
        this._text = text;
        this._parentId = parentId;
        this._customInfo = customInfo;
        this._editorModel = editorModel;
    }


    @Nonnull
    public String getText() {
        return _text;
    }


    @Nonnull
    public ItemId getParentId() {
        return _parentId;
    }


    /**
     * Null when the post carries no custom info.
     */
    @CheckForNull
    public String getCustomInfo() {
        return _customInfo;
    }


    @CheckForNull
    public String getEditorModel() {
        return _editorModel;
    }

}
