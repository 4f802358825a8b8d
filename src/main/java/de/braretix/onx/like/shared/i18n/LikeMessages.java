/*
 * Declares the localized texts for the like and subscription UI as an interface. Each method
 * stands for one message, and its DefaultValue annotation supplies the English text. KeyPrefix and
 * DynamicI18nDictionaryName group all of them under one prefix and dictionary. Placeholders such
 * as {0} are filled from the method's parameter.
 */
package de.braretix.onx.like.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

@Properties.KeyPrefix("Like/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("LikeMessages")
public interface LikeMessages extends DynamicPropertyMessages
{
    @Properties.DefaultValue("Subscribe")
    @Nonnull
    String subscribe();

    /**
     * The three subscribe labels pair with SubscriptionState: plain subscribe, with mail, and
     * without mail.
     */
    @Properties.DefaultValue("Notify me")
    @Nonnull
    String subscribeWithMail();

    @Properties.DefaultValue("Stop Notifications")
    @Nonnull
    String subscribeWithoutMail();

    @Properties.DefaultValue("Unsubscribe")
    @Nonnull
    String unsubscribe();

    @Properties.DefaultValue("Subscribed")
    @Nonnull
    String youAreSubscribed();

    @Properties.DefaultValue("Subscribed with notifications")
    @Nonnull
    String yourAreSubscribedWithNotifications();

    @Properties.DefaultValue("Subscribed without notifications")
    @Nonnull
    String youAreSubscribedWithoutNotifications();

    @Properties.DefaultValue("Unlike")
    @Nonnull
    String unlikeNoCount();

    @Properties.DefaultValue("Like")
    @Nonnull
    String likeNoCount();

    @Properties.DefaultValue("Notify others")
    @Nonnull
    String generateFeedMessage();

    @Properties.DefaultValue("Cancel notifications about {0}")
    @Nonnull
    String cancelNotifications(final String itemName);

    @Properties.DefaultValue("Your subscription could not be removed, because you unsubscription link is broken.")
    @Nonnull
    String unsubscribeLikeBroken();

    @Properties.DefaultValue("Your subscription was successfully removed.")
    @Nonnull
    String successfullyUnsubscribed();

    @Properties.DefaultValue("Go to the platform")
    @Nonnull
    String toPlatform();

    @Properties.DefaultValue("You like this")
    @Nonnull
    String youLikeThis();

    /**
     * likeThis1 and likeThisMore differ only in verb agreement, "likes" for one name and "like"
     * for several. The caller picks one by the number of names it joins.
     */
    @Properties.DefaultValue("{0} likes this")
    @Nonnull
    String likeThis1(final String name);

    @Properties.DefaultValue("{0} like this")
    @Nonnull
    String likeThisMore(final String name);

    /**
     * The text keeps a space on each side, so it can be placed directly between two names without
     * extra spacing.
     */
    @Properties.DefaultValue(" and ")
    @Nonnull
    String and();

    @Properties.DefaultValue("You")
    @Nonnull
    String you();

    /**
     * The count arrives already as a String, unlike xLikes, which takes an int.
     */
    @Properties.DefaultValue("{0} more")
    @Nonnull
    String more(final String count);

    @Properties.DefaultValue("{0} Likes")
    @Nonnull
    String xLikes(final int count);
}
