/*
 * Request-side facet options are resolved by double dispatch, where each implementation calls the
 * one Visitor method matching its kind.
 */
package de.braretix.onx.searchnew.shared.model;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Interface for request-specific parameters for facets.
 */
@ParametersAreNonnullByDefault
public interface SearchFacetParameters extends Serializable {

	@ParametersAreNonnullByDefault
	public interface Visitor<T> {
		public @Nonnull T visitSearchFacetContains(SearchFacetContainsParameters facetParameters);
		/**
		 * The default and no-facet cases take no argument, so they carry no data of their own.
		 */
		public @Nonnull T visitDefaultFacets();
		public @Nonnull T visitNoFacets();
		public @Nonnull T visitCustomFacets(CustomSearchFacetParameters searchFacetParameters);
	}

	public @Nonnull <T> T accept(Visitor<T> visitor);
}
