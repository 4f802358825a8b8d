/*
 * Holds the push notifications produced for one new chat message, split into three groups: APNs
 * notifications to send right away, APNs notifications held back per person, and FCM
 * notifications. The constructor stores the given collections without copying them, and each
 * getter returns the stored reference. Callers therefore see exactly the collections that were
 * passed in.
 */
package de.braretix.onx.message.business.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableListMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.pushnotification.client.model.ApnsPushNotification;
import de.braretix.pushnotification.client.model.FcmPushNotification;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Represents a set of push notifications which all need to be sent due to a new
 * chat message.
 */
@ParametersAreNonnullByDefault
public class ChatMessagePushNotifications {
    /**
     * Shared instance for a message that triggers nothing to send; all three groups are empty and
     * cannot be modified.
     */
    public static final ChatMessagePushNotifications EMPTY = new ChatMessagePushNotifications(
            Collections.emptyList(), ImmutableListMultimap.of(), Collections.emptyList());

    private final List<ApnsPushNotification> _immediateApnsPushNotifications;
    /**
     * Keyed by recipient, so one person can hold several delayed notifications, kept in the order
     * they were added.
     */
    private final ImmutableListMultimap<PersonId, ApnsPushNotification> _delayedApnsPushNotifications;
    private final List<FcmPushNotification> _fcmPushNotifications;

    public ChatMessagePushNotifications(
            List<ApnsPushNotification> immediateApnsPushNotifications,
            ImmutableListMultimap<PersonId, ApnsPushNotification> delayedApnsPushNotifications,
            List<FcmPushNotification> fcmPushNotifications) {
        super();
        _immediateApnsPushNotifications = immediateApnsPushNotifications;
        _delayedApnsPushNotifications = delayedApnsPushNotifications;
        _fcmPushNotifications = fcmPushNotifications;
    }

    @Nonnull
    public List<ApnsPushNotification> getImmediateApnsPushNotifications() {
        return _immediateApnsPushNotifications;
    }

    @Nonnull
    public ImmutableListMultimap<PersonId, ApnsPushNotification> getDelayedApnsPushNotifications() {
        return _delayedApnsPushNotifications;
    }

    @Nonnull
    public List<FcmPushNotification> getFcmPushNotifications() {
        return _fcmPushNotifications;
    }

    @Override
    public String toString() {
        // Prints only counts, not the notifications themselves; the multimap's size counts
        // entries, so one person with two delayed notifications gives 2.
        return MoreObjects.toStringHelper(this)
                .add("immediateApnsPushNotifications",
                        _immediateApnsPushNotifications.size())
                .add("delayedApnsPushNotifications",
                        _delayedApnsPushNotifications.size())
                .add("fcmPushNotifications", _fcmPushNotifications.size())
                .toString();
    }

}
