/*
 * Stateless helpers that classify a PushTargetApp by its protocol, for example to split targets
 * into APNS and FCM groups.
 */
package de.braretix.onx.push.util;

import de.braretix.onx.push.shared.model.PushNotificationProtocol;
import de.braretix.onx.push.shared.model.PushTargetApp;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class PushTargetApps {

    private PushTargetApps() {}

    /**
     * Enum constants are compared by identity. A target whose protocol is null matches neither
     * isApns nor isFcm.
     */
    public static boolean isApns(final PushTargetApp app) {
        return app.getProtocol() == PushNotificationProtocol.APNS;
    }

    public static boolean isFcm(final PushTargetApp app) {
        return app.getProtocol() == PushNotificationProtocol.FCM;
    }

}
