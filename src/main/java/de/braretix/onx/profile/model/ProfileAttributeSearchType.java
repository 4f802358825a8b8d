package de.braretix.onx.profile.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A searchable profileAttribute type can be one of those searchable type, that defines if it can be searched by fulltext and/or can be used as a facette
 */
@ParametersAreNonnullByDefault
public enum ProfileAttributeSearchType {
    SEARCH,
    OFF,
    FACET;

    /**
     * Both null and OFF mean not searchable. SEARCH and FACET are searchable.
     */
    public static boolean isSearchable(final @Nullable ProfileAttributeSearchType searchable) {
        return searchable != null && !OFF.equals(searchable);
    }

    public static boolean isSearchable(final @Nullable ProfileAttributeConfiguration configuration) {
        return configuration != null && isSearchable(configuration.getSearchable());
    }

    /**
     * Only FACET allows use as a facet. SEARCH alone does not.
     */
    public static boolean isFacetable(final @Nullable ProfileAttributeConfiguration configuration) {
        return configuration != null && FACET.equals(configuration.getSearchable());
    }

    /**
     * Folds OFF into null so callers handle one "not searchable" value, and NON_NULL output omits
     * it.
     */
    public static @CheckForNull ProfileAttributeSearchType offToNull(final @Nullable ProfileAttributeSearchType searchable) {
        return OFF.equals(searchable)? null : searchable;
    }
}
