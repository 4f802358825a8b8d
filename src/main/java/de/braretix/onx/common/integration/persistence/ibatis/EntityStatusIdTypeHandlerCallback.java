/*
 * Handles EntityStatusId values entirely through the long-id base class, given only the id class.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import de.braretix.onx.container.shared.model.EntityStatusId;

public class EntityStatusIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<EntityStatusId> {

    public EntityStatusIdTypeHandlerCallback() {
        super(EntityStatusId.class);
    }

}
