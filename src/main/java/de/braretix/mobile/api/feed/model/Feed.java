/*
 * Read-only result of a feed request, holding the feed's id, its posts in list order, and a
 * FeedPermissions that tells the client what the requesting user may do. Callers pass either a raw
 * set of granted actions, which the first constructor reduces to permissions, or a ready
 * FeedPermissions.
 */
package de.braretix.mobile.api.feed.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A feed with all its post items.
 */
@ParametersAreNonnullByDefault
public class Feed
{
    private final ItemId _id;
    private final ImmutableList<Post> _posts;

    private final FeedPermissions _allowed;

    /**
     * Only WORKSTREAM_POST is checked. A set that holds it gives create = true; an empty set, or
     * one with only other actions, gives false.
     */
    public Feed(final ItemId id, final ImmutableList<Post> posts,
                final ImmutableSet<Action> permissions)
    {
        this(id, posts, new FeedPermissions(permissions.contains(StaticAction.WORKSTREAM_POST)));
    }

    public Feed(final ItemId id, final ImmutableList<Post> posts, final FeedPermissions allowed)
    {
        _id = id;
        _posts = posts;
        _allowed = allowed;
    }

    @Nonnull
    public ItemId getId()
    {
        return _id;
    }

    @Nonnull
    public ImmutableList<Post> getPosts()
    {
        return _posts;
    }

    @Nonnull
    public FeedPermissions getAllowed()
    {
        return _allowed;
    }

    /**
     * Flags whether the requesting user has the specified permissions.
     */
    static class FeedPermissions
    {
        /**
         * This is true only when the permission set the feed was built from contained
         * WORKSTREAM_POST, or when a caller passed true directly.
         */
        private final boolean _create;

        FeedPermissions(final boolean create)
        {
            _create = create;
        }

        public boolean isCreate()
        {
            return _create;
        }
    }
}
