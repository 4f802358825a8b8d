package de.braretix.onx.push.shared.model;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The protocol to use when sending push notifications to a certain platform.
 */
@ParametersAreNonnullByDefault
public enum PushNotificationProtocol {
    /**
     * The protocol is part of PushTargetApp equality, so one token under two protocols counts as
     * two apps.
     */
    FCM, APNS
}
