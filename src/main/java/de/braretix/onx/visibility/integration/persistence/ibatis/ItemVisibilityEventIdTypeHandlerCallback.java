/*
 * Lets iBATIS map ItemVisibilityEventId values through the shared long-id type handler by passing
 * the id class to the base constructor.
 */
package de.braretix.onx.visibility.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.visibility.shared.model.db.ItemVisibilityEventId;

public class ItemVisibilityEventIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<ItemVisibilityEventId> {

    public ItemVisibilityEventIdTypeHandlerCallback() {
        super(ItemVisibilityEventId.class);
    }

}
