/*
 * Describes one facet: a dynamic attribute as seen on one entity type, held as a pair of attribute
 * id and entity type that no method changes after construction. Search code asks it, through
 * applyForFilterType, which filter types it belongs to, and dispatches on it through a
 * SearchFacetVisitor. Its facet name is built from both fields by EntityDynamicAttributesUtil.
 * Equality and hashing use the same two fields, so two facets for the same attribute on different
 * entity types stay distinct.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.EntityDynamicAttributesUtil;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Facet for dynamic attributes on entities.
 */
@ParametersAreNonnullByDefault
public class EntityDynamicAttributeSearchFacet implements SearchFacet {
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;

    private DynamicAttributeId _dynamicAttributeId;
    private EntityType _entityType;

    /**
     * Leaves both fields null; only the two-argument constructor sets them, and the getters return
     * whatever is stored.
     */
    @Deprecated
    public EntityDynamicAttributeSearchFacet() {
    }

    public EntityDynamicAttributeSearchFacet(DynamicAttributeId dynamicAttributeId, EntityType entityType) {
        _dynamicAttributeId = dynamicAttributeId;
        _entityType = entityType;
    }

    @Nonnull
    public DynamicAttributeId getDynamicAttributeId() {
        return _dynamicAttributeId;
    }

    @Nonnull
    public EntityType getEntityType() {
        return _entityType;
    }

    @Override
    public Predicate<FilterType> applyForFilterType(SearchConfigurationProvider searchConfigurationProvider) {
        // Maps each filter type through FilterTypes.TO_ENTITY_TYPE and then tests the result for
        // equality with _entityType, so the facet matches only filter types whose mapped entity
        // type equals its own; the configuration provider is not consulted.
        return Predicates.compose(Predicates.equalTo(_entityType), FilterTypes.TO_ENTITY_TYPE);
    }

    @Override
    public boolean applyWithoutFilterType(SearchConfigurationProvider searchConfigurationProvider) {
        // Always false: this facet applies only when a filter type is present and matches.
        return false;
    }

    @Override
    public <R> R accept(SearchFacetVisitor<R> visitor) {
        return visitor.visitDynamicEntityAttribute(this);
    }

    @Override
    public String getFacetName() {
        return EntityDynamicAttributesUtil.toFacetFieldName(getDynamicAttributeId(), _entityType);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_dynamicAttributeId, _entityType);
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || obj != null && obj instanceof EntityDynamicAttributeSearchFacet && Objects
                .equal(_dynamicAttributeId, ((EntityDynamicAttributeSearchFacet)obj)._dynamicAttributeId)
                && Objects.equal(_entityType, ((EntityDynamicAttributeSearchFacet)obj)._entityType);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("dynamicAttributeId", _dynamicAttributeId)
            .add("entityType", _entityType)
            .toString();
    }
}
