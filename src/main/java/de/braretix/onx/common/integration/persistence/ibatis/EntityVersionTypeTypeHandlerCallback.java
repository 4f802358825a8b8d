/*
 * Handles EntityVersionType values through the enum-by-name base class, given only the enum class.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import de.braretix.onx.container.shared.model.EntityVersionType;

public class EntityVersionTypeTypeHandlerCallback extends AbstractEnumByNameTypeHandlerCallback<EntityVersionType> {
    public EntityVersionTypeTypeHandlerCallback() {
        super(EntityVersionType.class);
    }
}
