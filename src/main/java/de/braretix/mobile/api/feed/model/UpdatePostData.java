/*
 * Immutable body of a post update, bound by Jackson from the JSON keys title, text, quillDelta,
 * filesToAdd and filesToDelete. The three text fields stay null when their key is absent or
 * explicitly null. The two file lists are replaced by empty lists in that case, so readers of the
 * list getters never need a null check.
 */
package de.braretix.mobile.api.feed.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Data for updating a post of the feed.
 */
@ParametersAreNonnullByDefault
public class UpdatePostData
{
    private final String _title;
    private final String _text;
    private final String _quillDelta;
    private final ImmutableList<TempFile> _filesToAdd;
    private final ImmutableList<ItemId> _filesToDelete;

    /**
     * Jackson matches each constructor argument by its JsonProperty name, so an omitted key
     * arrives here as null.
     */
    public UpdatePostData(
        @Nullable @JsonProperty("title") final String title,
        @Nullable @JsonProperty("text") final String text,
        @Nullable @JsonProperty("quillDelta") final String quillDelta,
        @Nullable @JsonProperty("filesToAdd") final ImmutableList<TempFile> filesToAdd,
        @Nullable @JsonProperty("filesToDelete") final ImmutableList<ItemId> filesToDelete)
    {
        _title = title;
        _text = text;
        _quillDelta = quillDelta;
        // Because of these defaults, a body with only a title key yields empty filesToAdd and
        // filesToDelete lists rather than nulls.
        _filesToAdd = filesToAdd != null ? filesToAdd : ImmutableList.of();
        _filesToDelete = filesToDelete != null ? filesToDelete : ImmutableList.of();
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
    public ImmutableList<TempFile> getFilesToAdd()
    {
        return _filesToAdd;
    }

    @Nonnull
    public ImmutableList<ItemId> getFilesToDelete()
    {
        return _filesToDelete;
    }
}
