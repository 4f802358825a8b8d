/*
 * iBatis type handler for PushRegistrationId. It passes the id class to the generic long-id base
 * handler, which converts between columns and id values.
 */
package de.braretix.onx.push.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.push.shared.model.PushRegistrationId;

/**
 * IBatis type handler callback for the {@link PushRegistrationId} id.
 */
public class PushRegistrationIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<PushRegistrationId> {

    public PushRegistrationIdTypeHandlerCallback() {
        super(PushRegistrationId.class);
    }

}
