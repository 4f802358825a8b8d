/*
 * Handles EntityVersionId values entirely through the long-id base class, given only the id class.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import de.braretix.onx.container.shared.model.EntityVersionId;

public class EntityVersionIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<EntityVersionId> {

    public EntityVersionIdTypeHandlerCallback() {
        super(EntityVersionId.class);
    }

}
