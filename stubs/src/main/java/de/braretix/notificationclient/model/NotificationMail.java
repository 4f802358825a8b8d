// Stand-in for the maker's notification client library (not served by any registry): the
// notifications the notification service wants mailed to one receiver.
package de.braretix.notificationclient.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * The receiver is a person id in string form; additionalNotificationCount counts the notifications
 * not listed in the mail.
 */
public final class NotificationMail {

    private final String _receiverId;
    private final ImmutableList<NotificationMailItem> _notifications;
    private final int _additionalNotificationCount;

    @JsonCreator
    public NotificationMail(@JsonProperty("receiverId") final String receiverId,
                            @JsonProperty("notifications") final @Nullable List<NotificationMailItem> notifications,
                            @JsonProperty("additionalNotificationCount") final int additionalNotificationCount) {
        _receiverId = receiverId;
        _notifications = notifications == null ? ImmutableList.of() : ImmutableList.copyOf(notifications);
        _additionalNotificationCount = additionalNotificationCount;
    }

    public String getReceiverId() {
        return _receiverId;
    }

    public ImmutableList<NotificationMailItem> getNotifications() {
        return _notifications;
    }

    public int getAdditionalNotificationCount() {
        return _additionalNotificationCount;
    }
}
