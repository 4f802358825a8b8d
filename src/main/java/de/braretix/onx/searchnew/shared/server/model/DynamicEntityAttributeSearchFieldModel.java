/*
 * Describes one dynamic attribute of a given entity type as a query field. The search field name
 * is built from the attribute id and entity type together, and the boost factor matches the common
 * content field. Equality and hashing both use exactly these two values.
 */
package de.braretix.onx.searchnew.shared.server.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.EntityDynamicAttributesUtil;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.SearchField;
import de.braretix.onx.searchnew.business.SearchFieldVisitor;

import javax.annotation.Nonnull;

/**
 * describes the searchfield for an single dynamic attribute of an entity. Please Note: To get the full
 * attributename with the type information use the {@link EntityDynamicAttributesUtil}
 * 
 */
public class DynamicEntityAttributeSearchFieldModel implements SearchField {
    
    private final DynamicAttributeId _dynamicAttributeId;
    private final EntityType _entityType;
    
    public DynamicEntityAttributeSearchFieldModel(@Nonnull DynamicAttributeId dynamicAttributeId, @Nonnull EntityType entityType) {
        _entityType = entityType;
        _dynamicAttributeId = dynamicAttributeId;
    }
    
    @Override
    public String getFieldName() {
        // The name is computed on every call rather than cached, so it follows whatever naming
        // rule the utility applies to this id and entity type pair.
        return EntityDynamicAttributesUtil.toSearchFieldName(_dynamicAttributeId, _entityType);
    }
    
    @Override
    public Float getBoostFactor() {
        // Borrowed from the content field, so changing the content boost also changes how these
        // attribute matches are weighted.
        return CommonSearchFields.CONTENT.getBoostFactor();
    }
    
    @Override
    public boolean isQueryField() {
        return true;
    }

    @Override
    public <T> T accept(SearchFieldVisitor<T> v) {
        // Double dispatch: visitors get a dedicated callback for entity attribute fields, separate
        // from the plain dynamic profile fields.
        return v.visitDynamicEntityAttributes(this);
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(_dynamicAttributeId, _entityType);
    }
    
    @Override
    public boolean equals(Object obj) {
        // Because this uses instanceof, a subclass instance with the same id and entity type
        // compares equal, matching the hashCode built from the same two fields.
        return this == obj || obj != null && obj instanceof DynamicEntityAttributeSearchFieldModel &&
                Objects.equal(_dynamicAttributeId, ((DynamicEntityAttributeSearchFieldModel) obj)._dynamicAttributeId) &&
                Objects.equal(_entityType, ((DynamicEntityAttributeSearchFieldModel) obj)._entityType);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                            .add("dynamicAttributeId", _dynamicAttributeId)
                            .add("entityType", _entityType)
                            .toString();
    }
    
}
