/*
 * Declares how push notifications are built from a chat message, and how delayed APNs
 * notifications that belong to that message are handled.
 */
package de.braretix.onx.message.business;

import com.google.common.collect.ImmutableListMultimap;

import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.message.business.model.ChatMessagePushNotifications;
import de.braretix.pushnotification.client.model.ApnsPushNotification;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Factory which creates Push Notifications out of a chat message.
 *
 */
@ParametersAreNonnullByDefault
public interface ChatMessagePushFactory {

    @Nonnull
    ChatMessagePushNotifications createPushNotifications(ChatMessage message);

    /**
     * Because a ListMultimap can hold several values under one key, each person id may map to more
     * than one pending notification.
     */
    @Nonnull
    List<ApnsPushNotification> silenceDelayedApnsPushNotificationsIfMessageRead(
            ImmutableListMultimap<PersonId, ApnsPushNotification> delayedApnsPushNotifications, ChatMessage message);

}
