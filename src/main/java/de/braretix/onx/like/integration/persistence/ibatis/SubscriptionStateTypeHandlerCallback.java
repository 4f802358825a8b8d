/*
 * Supplies SubscriptionState.class to the generic enum handler base so that handler works on
 * SubscriptionState values.
 */
package de.braretix.onx.like.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractEnumByNameTypeHandlerCallback;
import de.braretix.onx.like.shared.model.SubscriptionState;

public class SubscriptionStateTypeHandlerCallback extends AbstractEnumByNameTypeHandlerCallback<SubscriptionState>
{

    public SubscriptionStateTypeHandlerCallback()
    {
        super(SubscriptionState.class);
    }

}
