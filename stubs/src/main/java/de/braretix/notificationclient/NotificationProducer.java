// Stand-in for the maker's notification client library (not served by any registry): hands
// notifications to the notification service.
package de.braretix.notificationclient;

import de.braretix.notificationclient.model.Notification;

public interface NotificationProducer {

    /**
     * Sends the notification to its receivers.
     *
     * @throws AssertionError when the notification is malformed (no receivers or no title or text)
     */
    void dispatchNotification(Notification notification);
}
