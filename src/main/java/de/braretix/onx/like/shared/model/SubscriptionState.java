/*
 * Lists the states of a subscription. SUBSCRIBED and SUBSCRIBED_WITHOUT_MAIL both count as
 * subscribed, and only the second one blocks mail.
 */
package de.braretix.onx.like.shared.model;

import com.google.common.collect.ImmutableSet;

public enum SubscriptionState
{
    SUBSCRIBED,
    SUBSCRIBED_WITHOUT_MAIL,
    UNSUBSCRIBED;

    public static final ImmutableSet<SubscriptionState> SUBSCRIBED_SET =
        ImmutableSet.of(SUBSCRIBED, SUBSCRIBED_WITHOUT_MAIL);

    private static final ImmutableSet<SubscriptionState> BLOCK_MAIL_SET =
        ImmutableSet.of(SUBSCRIBED_WITHOUT_MAIL);

    public boolean isSubscribed()
    {
        return SUBSCRIBED_SET.contains(this);
    }

    /**
     * True only for SUBSCRIBED_WITHOUT_MAIL. UNSUBSCRIBED returns false.
     */
    public boolean isBlockMail()
    {
        return BLOCK_MAIL_SET.contains(this);
    }
}
