/*
 * Handles DynamicAttributeId values entirely through the string-id base class, given only the id
 * class.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;

public class DynamicAttributeTypeHandlerCallback extends AbstractStringIdTypeHandlerCallback<DynamicAttributeId> {
    public DynamicAttributeTypeHandlerCallback() {
        super(DynamicAttributeId.class);
    }

}
