/*
 * Carries an explicit set of facets to count for a search request. A facet-parameter visitor
 * reaches it through visitCustomFacets, and equality, hash code and string form depend only on
 * that set.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Facet parameters naming exactly the facets to count, instead of the default facets of the
 * selected filter.
 */
public class CustomSearchFacetParameters implements SearchFacetParameters {

	private static final long serialVersionUID = 1L;

	private ImmutableSet<SearchFacet> _searchFacets;

	/** for serialization. */
	@Deprecated
	public CustomSearchFacetParameters() {
		// Empty rather than null, so getSearchFacets keeps its Nonnull contract on an instance
		// built with this constructor.
		_searchFacets = ImmutableSet.of();
	}

	public CustomSearchFacetParameters(@Nonnull final ImmutableSet<SearchFacet> searchFacets) {
		_searchFacets = searchFacets;
	}

	/**
	 * @return the facets to count
	 */
	@Nonnull
	public ImmutableSet<SearchFacet> getSearchFacets() {
		return _searchFacets;
	}

	@Override
	public <T> T accept(Visitor<T> visitor) {
		return visitor.visitCustomFacets(this);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("searchFacets", _searchFacets)
				.toString();
	}

	@Override
	public final int hashCode() {
		return Objects.hash(_searchFacets);
	}

	@Override
	public final boolean equals(Object other) {
		// Requires the exact same runtime class, so a subclass instance never equals a plain
		// instance even with the same facets. Since equals and hashCode are final, subclasses
		// cannot break their agreement.
		return this == other
				|| other != null
				&& getClass().equals(other.getClass())
				&& Objects.equals(_searchFacets, ((CustomSearchFacetParameters) other)._searchFacets);
	}
}
