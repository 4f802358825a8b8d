/*
 * Bundles a search facet with a string that the facet's values are to be narrowed by, and reports
 * itself to a SearchFacetParameters visitor through visitSearchFacetContains. Equality and hashing
 * cover both fields, so two requests match only when facet and string are both equal.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * {@link SearchFacetParameters} for search facets, that shall be filtered for a specific string.
 *
 */
@ParametersAreNonnullByDefault
public class SearchFacetContainsParameters implements SearchFacetParameters {

	private static final long serialVersionUID = 1L;

	private SearchFacet _searchFacet;
	private String _facetContainsString;

	/**
	 * With this constructor both fields stay null until assigned some other way.
	 */
	@Deprecated
	public SearchFacetContainsParameters() {
	}

	public SearchFacetContainsParameters(final SearchFacet searchFacet, final String facetContainsString) {
		_searchFacet = searchFacet;
		_facetContainsString = facetContainsString;
	}

	/**
	 * @return the search facet that identify this model
	 */
	@Nonnull
	public SearchFacet getSearchFacet() {
		return _searchFacet;
	}

	public @Nonnull String getFacetContainsString() {
		return _facetContainsString;
	}

	@Override
	public <T> T accept(Visitor<T> visitor) {
		// Double dispatch: the visitor receives this object and reads the facet and string through
		// the getters.
		return visitor.visitSearchFacetContains(this);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("searchFacet", _searchFacet)
				.add("facetContainsString", _facetContainsString)
				.toString();
	}

	@Override
	public final int hashCode() {
		return Objects.hash(_searchFacet, _facetContainsString);
	}

	@Override
	public final boolean equals(Object other) {
		// The getClass check means a subclass instance never equals a plain instance, even with
		// equal fields.
		return this == other
				|| other != null
				&& getClass().equals(other.getClass())
				&& Objects.equals(_searchFacet,
						((SearchFacetContainsParameters) other)._searchFacet)
				&& Objects
				.equals(_facetContainsString,
						((SearchFacetContainsParameters) other)._facetContainsString);
	}
}
