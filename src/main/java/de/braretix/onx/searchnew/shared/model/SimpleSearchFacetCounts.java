package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Plain counts of a facet: the number of hits per facet value, and for values that contain the
 * facet search text the value with that text highlighted.
 */
public class SimpleSearchFacetCounts implements SearchFacetCounts {

	private static final long serialVersionUID = 1L;

	private ImmutableMap<String, Long> _facetCounts;
	private ImmutableMap<String, String> _facetHighlightings;
	private FacetSortType _sortType;

	/** for serialization. */
	@Deprecated
	SimpleSearchFacetCounts() {
	}

	public SimpleSearchFacetCounts(@Nonnull final ImmutableMap<String, Long> facetCounts,
			@Nonnull final ImmutableMap<String, String> facetHighlightings, @Nonnull final FacetSortType sortType) {
		_facetCounts = facetCounts;
		_facetHighlightings = facetHighlightings;
		_sortType = sortType;
	}

	/**
	 * Counts with the single value of a facet that is counted as a whole (e.g. by a facet query),
	 * keyed by the facet name. A null count gives a count of 0.
	 */
	@Nonnull
	public static SimpleSearchFacetCounts ofSingleCount(@Nonnull final SearchFacet searchFacet, @Nullable final Number count,
			@Nonnull final FacetSortType sortType) {
		return new SimpleSearchFacetCounts(ImmutableMap.of(searchFacet.getFacetName(), count != null ? count.longValue() : 0L),
				ImmutableMap.<String, String> of(), sortType);
	}

	/**
	 * The hit counts by facet value, in the order the facet values were given.
	 */
	@Nonnull
	public ImmutableMap<String, Long> getFacetCounts() {
		return _facetCounts;
	}

	/**
	 * The count of the given facet value, or null if the facet has no such value.
	 */
	@CheckForNull
	public Long getFacetCount(@Nonnull final String facetValue) {
		return _facetCounts.get(facetValue);
	}

	@Nonnull
	public ImmutableMap<String, String> getFacetHighlightings() {
		return _facetHighlightings;
	}

	@Override
	public FacetSortType getSortType() {
		return _sortType;
	}

	@Override
	public <T> T accept(final SearchFacetCountsVisitor<T> visitor) {
		return visitor.visit(this);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("facetCounts", _facetCounts)
				.add("facetHighlightings", _facetHighlightings)
				.add("sortType", _sortType)
				.toString();
	}
}
