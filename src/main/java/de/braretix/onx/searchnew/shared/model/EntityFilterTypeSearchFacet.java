/*
 * Extends the filter-type facet with a count type, so the same entity filter type and restricting
 * user can appear as separate facets counted in different ways. The two-argument constructor
 * defaults the count type to FilterTypeCountType.STANDARD. The count type takes part in the facet
 * name, in equality and in hashing, alongside the filter type and the optional restricting user
 * from the superclass.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Facet for entity types incl. count type.
 */
@ParametersAreNonnullByDefault
public class EntityFilterTypeSearchFacet extends FilterTypeSearchFacet {
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 1L;

    private FilterTypeCountType _countType;

    /**
     * Leaves the count type null; only the other constructors set it.
     */
    @Deprecated
    public EntityFilterTypeSearchFacet() {
    }

    public EntityFilterTypeSearchFacet(EntityFilterType filterType, @Nullable PersonId restrictedMyContextUser) {
        this(filterType, restrictedMyContextUser, FilterTypeCountType.STANDARD);
    }

    public EntityFilterTypeSearchFacet(
        EntityFilterType filterType, @Nullable PersonId restrictedMyContextUser, FilterTypeCountType countType) {
        super(filterType, restrictedMyContextUser);
        _countType = countType;
    }

    @Override
    public String getFacetName() {
        // Concatenates the filter type's name and the count type's string form with no separator;
        // for an EntityFilterType that is ENTITY_, then the entity type, then the count type.
        return getFilterType().getName() + getCountType();
    }

    @Nonnull
    public FilterTypeCountType getCountType() {
        return _countType;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getFilterType(), getRestrictedMyContextUser(), getCountType());
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || obj != null && obj instanceof EntityFilterTypeSearchFacet && Objects.equal(getFilterType(),
                ((EntityFilterTypeSearchFacet)obj).getFilterType())
                && Objects.equal(getRestrictedMyContextUser(), ((EntityFilterTypeSearchFacet)obj).getRestrictedMyContextUser())
                && Objects.equal(getCountType(), ((EntityFilterTypeSearchFacet)obj).getCountType());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).addValue(super.toString()).add("countType", _countType).toString();
    }
}
