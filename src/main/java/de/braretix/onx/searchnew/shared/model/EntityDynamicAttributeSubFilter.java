/*
 * Carries a multi-select filter on one dynamic attribute of one entity type: the attribute id, the
 * entity type and the set of selected string values. Visitors receive it through accept. The
 * static attributeIdEqualsPredicate lets callers pick out the filters for a given attribute from a
 * collection. Equality and hashing both run over the same three-element array from hashObjects,
 * which keeps them consistent with each other.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.util.shared.NullIsFalsePredicate;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * {@link SubFilter} to multi-select a set of values for a given dynamic entity attribute.
 */
@ParametersAreNonnullByDefault
public class EntityDynamicAttributeSubFilter implements MultiSelectSubfilter<String> {
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;

    private DynamicAttributeId _attributeId;
    private ImmutableSet<String> _values;
    private EntityType _entityType;

    /**
     * Leaves all three fields null; only the three-argument constructor sets them.
     */
    @Deprecated
    public EntityDynamicAttributeSubFilter() {
    }

    public EntityDynamicAttributeSubFilter(DynamicAttributeId attributeId, EntityType entityType,
        ImmutableSet<String> values) {
        _attributeId = attributeId;
        _entityType = entityType;
        _values = values;
    }

    @Nonnull
    public DynamicAttributeId getAttributeId() {
        return _attributeId;
    }

    @Override
    public ImmutableSet<String> getFilterValues() {
        return _values;
    }

    @Nonnull
    public EntityType getEntityType() {
        return _entityType;
    }

    @Override
    public <T> T accept(SubFilterVisitor<T> visitor) {
        return visitor.visitEntityDynamicAttributeSubFilter(this);
    }

    @Nonnull
    public static Predicate<EntityDynamicAttributeSubFilter> attributeIdEqualsPredicate(
        final DynamicAttributeId attributeId) {
        // Matches on attribute id alone and ignores entity type and values, so filters on the same
        // attribute for different entity types all pass.
        return new NullIsFalsePredicate<EntityDynamicAttributeSubFilter>() {
            @Override
            protected boolean applySafe(EntityDynamicAttributeSubFilter input) {
                return Objects.equal(input.getAttributeId(), attributeId);
            }
        };
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(hashObjects());
    }

    @Nonnull
    private Object[] hashObjects() {
        // Both hashCode and equals read this array, so a field added here takes part in both at
        // once.
        return new Object[] { _attributeId, _entityType, _values };
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test is false for null, so no separate null check is needed;
        // Arrays.equals then compares the arrays element by element with equals.
        return this == obj || obj instanceof EntityDynamicAttributeSubFilter && Arrays.equals(hashObjects(),
                ((EntityDynamicAttributeSubFilter)obj).hashObjects());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("attributeId", _attributeId)
            .add("entityType", _entityType)
            .add("values", _values)
            .toString();
    }
}
