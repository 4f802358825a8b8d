/*
 * iBatis type handler for PushNotificationProtocol. It passes the enum class to the generic enum
 * base handler, which does the column conversion.
 */
package de.braretix.onx.push.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractEnumByNameTypeHandlerCallback;
import de.braretix.onx.push.shared.model.PushNotificationProtocol;

/**
 * IBatis type handler callback for the {@link PushNotificationProtocol} enum.
 */
public class PushNotificationProtocolTypeHandlerCallback extends AbstractEnumByNameTypeHandlerCallback<PushNotificationProtocol> {

    public PushNotificationProtocolTypeHandlerCallback() {
        super(PushNotificationProtocol.class);
    }

}
