/*
 * Supplies SubscriptionType.class to the generic enum handler base so that handler works on
 * SubscriptionType values.
 */
package de.braretix.onx.like.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractEnumByNameTypeHandlerCallback;
import de.braretix.onx.like.shared.model.SubscriptionType;

public class SubscriptionTypeTypeHandlerCallback extends AbstractEnumByNameTypeHandlerCallback<SubscriptionType>
{

    public SubscriptionTypeTypeHandlerCallback()
    {
        super(SubscriptionType.class);
    }

}
