/*
 * Describes the entity-status facet for one entity type. It matches a filter type only when that
 * filter type maps to its own entity type and the search configuration enables the status filter
 * for that type. It never applies without a filter type. The facet name is the same constant for
 * all entity types, while equality and hashing use the entity type.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.util.shared.NullIsFalsePredicate;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityStatusSearchFacet implements SearchFacet {
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;

    private EntityType _entityType;

    /**
     * Leaves the entity type null; only the one-argument constructor sets it.
     */
    @Deprecated
    public EntityStatusSearchFacet() {
    }

    public EntityStatusSearchFacet(EntityType entityType) {
        _entityType = entityType;
    }

    @Nonnull
    public EntityType getEntityType() {
        return _entityType;
    }

    @Override
    public Predicate<FilterType> applyForFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
        // Predicates.and evaluates left to right and stops at the first false, so the
        // configuration provider is asked only for filter types that already match _entityType.
        return Predicates.compose(Predicates.and(Predicates.equalTo(_entityType),
            getStatusFilterEnabledPredicate(searchConfigurationProvider)), FilterTypes.TO_ENTITY_TYPE);
    }

    @Nonnull
    private Predicate<EntityType> getStatusFilterEnabledPredicate(
        final SearchConfigurationProvider searchConfigurationProvider) {
        return new NullIsFalsePredicate<EntityType>() {
            @Override
            public boolean applySafe(EntityType input) {
                // Reads the configuration at each evaluation, not once when the predicate is
                // built.
                return searchConfigurationProvider.isShowEntityStatusSearchFilter(input);
            }
        };
    }

    @Override
    public boolean applyWithoutFilterType(SearchConfigurationProvider searchConfigurationProvider) {
        return false;
    }

    @Override
    public <R> R accept(SearchFacetVisitor<R> visitor) {
        return visitor.visitEntityStatus(this);
    }

    @Override
    public String getFacetName() {
        return "ENTITY_STATUS";
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_entityType);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact class rather than instanceof, so a subclass instance never equals an
        // EntityStatusSearchFacet.
        if (getClass() != obj.getClass()) {
            return false;
        }
        EntityStatusSearchFacet other = (EntityStatusSearchFacet)obj;
        return Objects.equal(_entityType, other.getEntityType());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("entityType", _entityType).toString();
    }
}
