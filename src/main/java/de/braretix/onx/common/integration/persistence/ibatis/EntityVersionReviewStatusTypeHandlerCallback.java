/*
 * Handles EntityVersionReviewStatus values through the enum-by-name base class, given only the
 * enum class.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import de.braretix.onx.container.shared.model.EntityVersionReviewStatus;

public class EntityVersionReviewStatusTypeHandlerCallback extends AbstractEnumByNameTypeHandlerCallback<EntityVersionReviewStatus> {
    public EntityVersionReviewStatusTypeHandlerCallback() {
        super(EntityVersionReviewStatus.class);
    }
}
