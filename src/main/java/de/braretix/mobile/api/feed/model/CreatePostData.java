/*
 * Request body for a new post, built by Jackson from the JSON fields title, text, quillDelta and
 * files. Any of these may be absent, and only the file list is normalized. FeedServiceImpl can
 * therefore check for emptiness and map attachments without a null test on the list.
 */
package de.braretix.mobile.api.feed.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A new post: title, text, the editor's model of the text and the uploaded files to attach.
 */
@ParametersAreNonnullByDefault
public class CreatePostData
{
    private final String _title;
    private final String _text;
    private final String _quillDelta;
    private final ImmutableList<TempFile> _files;

    public CreatePostData(
        @Nullable @JsonProperty("title") final String title,
        @Nullable @JsonProperty("text") final String text,
        @Nullable @JsonProperty("quillDelta") final String quillDelta,
        @Nullable @JsonProperty("files") final ImmutableList<TempFile> files)
    {
        _title = title;
        _text = text;
        _quillDelta = quillDelta;
        // A missing files field becomes an empty list, so getFiles() never returns null; title,
        // text and quillDelta stay null when absent.
        _files = files != null ? files : ImmutableList.of();
    }

    @CheckForNull
    public String getTitle()
    {
        return _title;
    }

    @CheckForNull
    public String getText()
    {
        return _text;
    }

    @CheckForNull
    public String getQuillDelta()
    {
        return _quillDelta;
    }

    @Nonnull
    public ImmutableList<TempFile> getFiles()
    {
        return _files;
    }
}
