/*
 * Declares one operation that turns a single mobile PushNotification into a PushNotifications
 * value, which must not be null.
 */
package de.braretix.onx.notificationpush.business;

import de.braretix.mobilepush.model.PushNotification;
import de.braretix.onx.push.model.PushNotifications;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Factory for {@link PushNotifications}.
 */
@ParametersAreNonnullByDefault
public interface NotificationPushFactory {

    @Nonnull
    PushNotifications createPushNotifications(PushNotification mobilePush);
}
