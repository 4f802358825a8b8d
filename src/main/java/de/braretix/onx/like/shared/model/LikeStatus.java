/*
 * Carries the like state of one item as seen by the current viewer: whether the viewer likes it,
 * which actions the viewer may perform, the total count and a list of recent likers. It is
 * Serializable. Its no-arg constructor leaves every field unset for frameworks that fill objects
 * reflectively.
 */
package de.braretix.onx.like.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticItemAction;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.io.Serializable;

public class LikeStatus implements Serializable
{
    /**
     * Means not liked, no permitted actions, zero likes and no recent likers. Because the
     * permission set is empty, mayLikeOrUnlike on EMPTY returns false.
     */
    public static final LikeStatus EMPTY =
        new LikeStatus(false, ImmutableSet.<Action>of(), 0, ImmutableList.<PersonTeaserModel>of()); //$NON-NLS-1$

    private static final long serialVersionUID = 4312449429222271189L;

    private boolean _doILike;

    private ImmutableSet<Action> _permissions;

    private int _likeCount;

    private ImmutableList<PersonTeaserModel> _recentLikers;

    @SuppressWarnings("unused")
    @Deprecated
    public LikeStatus()
    {
    }

    /**
     * Stores the given collections directly, with no copy and no null check.
     */
    public LikeStatus(
        final boolean doILike,
        final ImmutableSet<Action> permissions,
        final int likeCount,
        final ImmutableList<PersonTeaserModel> recentLikers)
    {
        super();
        _doILike = doILike;
        _permissions = permissions;
        _likeCount = likeCount;
        _recentLikers = recentLikers;
    }

    public boolean isDoILike()
    {
        return _doILike;
    }

    public int getLikeCount()
    {
        return _likeCount;
    }

    public ImmutableSet<Action> getPermissions()
    {
        return _permissions;
    }

    public ImmutableList<PersonTeaserModel> getRecentLikers()
    {
        return _recentLikers;
    }

    /**
     * Checks the action that would toggle the current state. A liked item needs UNLIKE_UNSUBSCRIBE
     * and an unliked one needs LIKE_SUBSCRIBE. For example, doILike=true with permissions
     * {LIKE_SUBSCRIBE} yields false.
     */
    public boolean mayLikeOrUnlike()
    {
        return getPermissions()
            .contains(_doILike ? StaticItemAction.UNLIKE_UNSUBSCRIBE : StaticItemAction.LIKE_SUBSCRIBE);
    }

    /**
     * Prints only the sizes of the two collections and shows null where the no-arg constructor
     * left them unset.
     */
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
            .add("doILike", _doILike)
            .add("permissions", (_permissions == null) ? null : _permissions.size())
            .add("likeCount", _likeCount)
            .add("recentLikers", (_recentLikers == null) ? null : _recentLikers.size())
            .toString();
    }
}
