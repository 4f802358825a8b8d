/*
 * Binds NotificationId to AbstractLongIdTypeHandlerCallback through its class, giving iBATIS a
 * no-argument type handler for notification id values.
 */
package de.braretix.onx.notifications.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.notifications.shared.model.NotificationId;

public class NotificationIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<NotificationId> {

    public NotificationIdTypeHandlerCallback() {
        super(NotificationId.class);
    }
}
