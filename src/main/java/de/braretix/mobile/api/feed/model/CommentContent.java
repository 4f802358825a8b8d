package de.braretix.mobile.api.feed.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The text of a new or edited comment and the rich text editor's model of it.
 */
@ParametersAreNonnullByDefault
public class CommentContent
{
    private final String _text;
    private final String _editorModel;

    public CommentContent(@JsonProperty("text") final String text,
                          @Nullable @JsonProperty("editorModel") final String editorModel)
    {
        _text = text;
        _editorModel = editorModel;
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
}
