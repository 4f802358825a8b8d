/*
 * Registers the NotificationAttribute enum class with AbstractEnumByNameTypeHandlerCallback,
 * giving iBATIS a no-argument type handler for that enum's values.
 */
package de.braretix.onx.notifications.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractEnumByNameTypeHandlerCallback;
import de.braretix.onx.notifications.business.NotificationAttribute;

public class NotificationAttributeTypeHandlerCallback extends AbstractEnumByNameTypeHandlerCallback<NotificationAttribute> {

    public NotificationAttributeTypeHandlerCallback() {
        super(NotificationAttribute.class);
    }
}
