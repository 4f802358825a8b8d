/*
 * Static helper that turns an API PushRegistration into the service-level PushTargetApp. It copies
 * the id, app name and device id, and derives the push protocol from the platform.
 */
package de.braretix.connect.api.push.util;

import de.braretix.api.connect.common.exception.IllegalArgumentApiException;
import de.braretix.connect.api.push.model.PushRegistration;
import de.braretix.onx.push.shared.model.PushNotificationProtocol;
import de.braretix.onx.push.shared.model.PushTargetApp;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class PushRegistrations {

    /**
     * Prevents instantiation, since every member is static.
     */
    private PushRegistrations() {
        // intentionally empty
    }

    @Nonnull
    public static PushTargetApp appForRegistration(final PushRegistration registration) {
        return new PushTargetApp(registration.getId(), registration.getAppName(), registration.getDeviceId(), protocol(registration));
    }

    @Nonnull
    private static PushNotificationProtocol protocol(final PushRegistration registration) {
        // ANDROID maps to FCM and IOS to APNS. Any other constant falls to the default branch and
        // is rejected with an IllegalArgumentApiException.
        switch (registration.getPlatform()) {
            case ANDROID:
                return PushNotificationProtocol.FCM;
            case IOS:
                return PushNotificationProtocol.APNS;
            default:
                throw new IllegalArgumentApiException("Unexpected platform " + registration.getPlatform());
        }
    }
}
