/*
 * Represents a free-form dynamic profile field as a query field. The stored name is namespaced
 * with a fixed prefix, and every instance uses the same fixed boost. Equality and hashing both use
 * the prefixed name.
 */
package de.braretix.onx.searchnew.shared.server.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.searchnew.business.SearchField;
import de.braretix.onx.searchnew.business.SearchFieldVisitor;

/**
 * Model for dynamic fields in profile search
 */
public class DynamicSearchFieldModel implements SearchField {
    
    /**
     * A constant boost shared by every dynamic profile field, independent of the field name.
     */
    private static final Float DYNAMIC_PROFILE_FIELD_BOOST_FACTOR = 6.0f;
    private final String _fieldName;
    
    public DynamicSearchFieldModel(String fieldName) {
        _fieldName = fieldName;
    }
    
    @Override
    public String getFieldName() {
        // For example, a stored name of "age" becomes "profile_dynamic_age"; the raw name is never
        // returned.
        return "profile_dynamic_" + _fieldName;
    }
    
    @Override
    public Float getBoostFactor() {
        return DYNAMIC_PROFILE_FIELD_BOOST_FACTOR;
    }

    /* (non-Javadoc)
     * @see de.braretix.onx.searchnew.business.SearchField#accept(de.braretix.onx.searchnew.business.SearchFieldVisitor)
     */
    @Override
    public <T> T accept(SearchFieldVisitor<T> v) {
        return v.visitDynamicAttributes(this);
    }

    @Override
    public boolean isQueryField() {
        return true;
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                            .add("fieldName", _fieldName)
                            .toString();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof DynamicSearchFieldModel) {
            DynamicSearchFieldModel other = (DynamicSearchFieldModel) obj;
            // The prefix is the same for all instances, so this comparison amounts to comparing
            // the raw names. It is kept consistent with hashCode, which hashes the same prefixed
            // string.
            return this.getFieldName().equals(other.getFieldName());
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        return getFieldName().hashCode();
    }
    
}
