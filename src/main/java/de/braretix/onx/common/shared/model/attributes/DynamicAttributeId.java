/*
 * Typed string id for a dynamic attribute, kept apart from other StringId kinds; the id string
 * itself lives in StringId.
 */
package de.braretix.onx.common.shared.model.attributes;

import de.braretix.onx.common.shared.model.StringId;

import javax.annotation.Nonnull;

public class DynamicAttributeId extends StringId {

    private static final long serialVersionUID = 1L;

    @Deprecated
    public DynamicAttributeId() {
    }

    public DynamicAttributeId(@Nonnull String idString) {
        super(idString);
    }

}
