package de.braretix.mobile.api.feed.model;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The likes of a post or comment: how many like it, whether the viewer does and whether the viewer
 * may change that.
 */
@ParametersAreNonnullByDefault
public class Like
{
    private final int _count;
    private final boolean _liked;
    private final boolean _allowed;

    public Like(final int count, final boolean liked, final boolean allowed)
    {
        _count = count;
        _liked = liked;
        _allowed = allowed;
    }

    public int getCount()
    {
        return _count;
    }

    public boolean isLiked()
    {
        return _liked;
    }

    public boolean isAllowed()
    {
        return _allowed;
    }
}
