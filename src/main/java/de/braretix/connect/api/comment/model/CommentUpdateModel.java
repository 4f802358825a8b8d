/*
 * Jackson request body with the new text of a comment and the optional editor model; unlike
 * CommentPost it carries no parent id and no custom info.
 */
package de.braretix.connect.api.comment.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The new text of an edited comment and the editor's model of it.
 */
public class CommentUpdateModel {

    private final String _text;
    private final String _editorModel;


    /**
     * editorModel is nullable; both values are stored as received, without validation.
     */
    @JsonCreator
    public CommentUpdateModel(@JsonProperty("text") String text,
                              @Nullable @JsonProperty("editorModel") String editorModel) {
        this._text = text;
        this._editorModel = editorModel;
    }


    @Nonnull
    public String getText() {
        return _text;
    }


    @CheckForNull
    public String getEditorModel() {
        return _editorModel;
    }

}
