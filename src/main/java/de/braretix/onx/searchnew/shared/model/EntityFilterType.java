/*
 * Wraps an entity type as a filter type whose name is ENTITY_ followed by the entity type's string
 * form. Its constructors are package-private, so code outside this package obtains instances
 * through FROM_ENTITY_TYPE. Equality, hashing and toString all derive from the wrapped entity
 * type.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Objects;

import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

public class EntityFilterType implements FilterType {
    public static final String PREFIX = "ENTITY_";

    public static final Function<EntityType, FilterType> FROM_ENTITY_TYPE = new Function<EntityType, FilterType>() {
        @Override
        public FilterType apply(EntityType input) {
            // A null entity type yields null rather than a filter type wrapping null.
            return input != null ? new EntityFilterType(input) : null;
        }
    };

    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;

    private EntityType _entityType;

    @Deprecated
    EntityFilterType() {
    }

    EntityFilterType(@Nonnull EntityType entityType) {
        _entityType = entityType;
    }

    @Override
    public String getName() {
        // For example, an entity type whose string form is DOC gives the name ENTITY_DOC.
        return PREFIX + _entityType;
    }

    @Override
    public EntityType getType() {
        return _entityType;
    }

    @Override
    public <T> T accept(FilterTypeVisitor<T> visitor) {
        return visitor.visitEntity(_entityType);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_entityType);
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || obj instanceof EntityFilterType && Objects
                .equal(((EntityFilterType)obj)._entityType, _entityType);
    }

    @Override
    public String toString() {
        return getName();
    }
}
