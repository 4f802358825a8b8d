/*
 * Lets iBatis store ItemType values by enum name, with all conversion done by the base class given
 * ItemType.class.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractEnumByNameTypeHandlerCallback;
import de.braretix.onx.container.shared.model.ItemType;

public class ItemTypeTypeHandlerCallback extends AbstractEnumByNameTypeHandlerCallback<ItemType> {

    public ItemTypeTypeHandlerCallback() {
        super(ItemType.class);
    }
    
}
