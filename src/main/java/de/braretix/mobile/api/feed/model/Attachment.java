package de.braretix.mobile.api.feed.model;

import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A file, image, link, video or poll attached to a post: its id, kind, title and the URL to open it
 * (empty for polls).
 */
@ParametersAreNonnullByDefault
public class Attachment
{
    private final ItemId _id;
    private final String _type;
    private final String _title;
    private final String _url;

    public Attachment(final ItemId id, final String type, @Nullable final String title, final String url)
    {
        _id = id;
        _type = type;
        _title = title;
        _url = url;
    }

    @Nonnull
    public ItemId getId()
    {
        return _id;
    }

    @Nonnull
    public String getType()
    {
        return _type;
    }

    @CheckForNull
    public String getTitle()
    {
        return _title;
    }

    @Nonnull
    public String getUrl()
    {
        return _url;
    }
}
