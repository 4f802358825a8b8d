/*
 * Groups the APNS and FCM notifications prepared in one pass so that callers can hand each list to
 * its own channel. The object exposes both lists through getters and adds no logic of its own.
 * EMPTY stands for the case with nothing to send.
 */
package de.braretix.onx.push.model;

import com.google.common.base.MoreObjects;

import de.braretix.pushnotification.client.model.ApnsPushNotification;
import de.braretix.pushnotification.client.model.FcmPushNotification;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Set of push notifications, either APNS or FCM.
 */
@ParametersAreNonnullByDefault
public class PushNotifications {

    /**
     * A shared instance with two immutable empty lists, so it can be reused wherever there is
     * nothing to send.
     */
    public static final PushNotifications EMPTY = new PushNotifications(Collections.emptyList(),
        Collections.emptyList());

    private final List<ApnsPushNotification> _apnsPushNotifications;

    private final List<FcmPushNotification> _fcmPushNotifications;

    /**
     * Both lists are kept by reference as passed, so any later change the caller makes to them
     * shows through the getters.
     */
    public PushNotifications(final List<ApnsPushNotification> apnsPushNotifications,
        final List<FcmPushNotification> fcmPushNotifications) {
        _apnsPushNotifications = apnsPushNotifications;
        _fcmPushNotifications = fcmPushNotifications;
    }

    @Nonnull
    public List<ApnsPushNotification> getApnsPushNotifications() {
        return _apnsPushNotifications;
    }

    @Nonnull
    public List<FcmPushNotification> getFcmPushNotifications() {
        return _fcmPushNotifications;
    }

    @Override
    public String toString() {
        // Logs only the two list sizes, such as 2 and 0, so tokens and message contents stay out
        // of log output.
        return MoreObjects.toStringHelper(this)
            .add("apnsPushNotifications", _apnsPushNotifications.size())
            .add("fcmPushNotifications", _fcmPushNotifications.size())
            .toString();
    }
}
