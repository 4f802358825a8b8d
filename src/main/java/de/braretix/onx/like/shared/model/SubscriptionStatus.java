/*
 * Combines a subscription state with the viewer's permitted actions and a notification flag. From
 * these it answers whether a subscribe or unsubscribe control should be offered. It uses the same
 * LIKE_SUBSCRIBE and UNLIKE_UNSUBSCRIBE actions that LikeStatus checks.
 */
package de.braretix.onx.like.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticItemAction;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SubscriptionStatus implements Serializable
{
    private static final long serialVersionUID = -4330290073844922936L;

    private ImmutableSet<Action> _permissions;

    private SubscriptionState _state;

    private boolean _canSubscribeWithNotification;

    @SuppressWarnings("unused")
    @Deprecated
    public SubscriptionStatus()
    {
    }

    public SubscriptionStatus(final SubscriptionState state, final ImmutableSet<Action> permissions, final boolean canSubscribeWithNotification)
    {
        _state = state;
        _permissions = permissions;
        _canSubscribeWithNotification = canSubscribeWithNotification;
    }

    @Nonnull
    public ImmutableSet<Action> getPermissions()
    {
        return _permissions;
    }

    /**
     * Needs both an unsubscribed state and the LIKE_SUBSCRIBE permission. SUBSCRIBED_WITHOUT_MAIL
     * counts as subscribed, so with that state this returns false even when the permission is
     * present.
     */
    public boolean maySubscribe()
    {
        return !_state.isSubscribed() && _permissions.contains(StaticItemAction.LIKE_SUBSCRIBE);
    }

    /**
     * The mirror of maySubscribe: the state must be SUBSCRIBED or SUBSCRIBED_WITHOUT_MAIL, and
     * UNLIKE_UNSUBSCRIBE must be permitted.
     */
    public boolean mayUnsubscribe()
    {
        return _state.isSubscribed() && _permissions.contains(StaticItemAction.UNLIKE_UNSUBSCRIBE);
    }

    @Nonnull
    public SubscriptionState getState()
    {
        return _state;
    }

    /**
     * Returns the constructor flag unchanged. It is independent of the state and the permission
     * set.
     */
    public boolean isCanSubscribeWithNotification()
    {
        return _canSubscribeWithNotification;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
            .add("state", _state) //$NON-NLS-1$
            .add("permissions", (_permissions == null) ? null : _permissions.size()) //$NON-NLS-1$
            .add("canSubscribeWithNotification", _canSubscribeWithNotification) //$NON-NLS-1$
            .toString();
    }
}
