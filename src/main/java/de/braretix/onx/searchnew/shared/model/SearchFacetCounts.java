package de.braretix.onx.searchnew.shared.model;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * POJO for displaying facets and the search result counter.
 */
public interface SearchFacetCounts extends Serializable {

	/**
	 * COUNTS means the facets arrive already ordered by count. CUSTOM leaves the ordering to the
	 * UI.
	 */
	public enum FacetSortType {
		/**
		 * Facets are (already) sorted by counts
		 */
		COUNTS,
		/**
		 * Facets will be sorted by the UI
		 */
		CUSTOM
	}

	/**
	 * One overload per counts implementation. A new implementation needs an overload here.
	 */
	@ParametersAreNonnullByDefault
	public interface SearchFacetCountsVisitor<T> {

		@Nonnull
		public T visit(SimpleSearchFacetCounts facetCounts);

		@Nonnull
		public T visit(PersonModelSearchFacetCounts facetCounts);

		@Nonnull
		public T visit(EntityStatusSearchFacetCounts facetCounts);
	}

	@Nonnull
	public FacetSortType getSortType();

	@Nonnull
	public <T> T accept(@Nonnull final SearchFacetCountsVisitor<T> visitor);
}
