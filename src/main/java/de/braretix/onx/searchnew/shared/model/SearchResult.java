/*
 * One search response, generic in the entry type T. Every constructor chains to the four-argument
 * one, which sets all four fields. The shorter constructors supply empty filter and facet count
 * maps, so no getter returns null for an instance built here. The total hit count is kept apart
 * from the page list, so page and total can differ in size.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;

import java.io.Serializable;
import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * One page of search results together with the total number of hits, the hit counts per filter
 * type and the counts of the requested facets.
 */
public class SearchResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private int _numberOfResults;
    private ImmutableList<T> _results;
    /**
     * For each filter type, a multiset of FilterTypeCountType elements; the count of an element in
     * the multiset is its hit count.
     */
    private ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> _filterCount;
    private ImmutableMap<SearchFacet, SearchFacetCounts> _facetCounts;

    /** for serialization. */
    @Deprecated
    public SearchResult() {
        // Chains to zero hits and an empty page, so the deserialization constructor leaves no
        // field null.
        this(0, ImmutableList.<T> of());
    }

    public SearchResult(final int numberOfResults, @Nonnull final Collection<? extends T> results) {
        this(numberOfResults, results, ImmutableMap.<FilterType, ImmutableMultiset<FilterTypeCountType>> of(),
                ImmutableMap.<SearchFacet, SearchFacetCounts> of());
    }

    public SearchResult(final int numberOfResults, @Nonnull final Collection<? extends T> results,
            @Nonnull final ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> filterCount,
            @Nonnull final ImmutableMap<SearchFacet, SearchFacetCounts> facetCounts) {
        _numberOfResults = numberOfResults;
        // ImmutableList.copyOf copies the results, so later changes to the caller's collection do
        // not show here; it throws NullPointerException on a null element. The two maps are stored
        // as given.
        _results = ImmutableList.copyOf(results);
        _filterCount = filterCount;
        _facetCounts = facetCounts;
    }

    /**
     * A result without hits, filter counts or facet counts.
     */
    @Nonnull
    public static <T> SearchResult<T> empty() {
        return new SearchResult<>(0, ImmutableList.<T> of());
    }

    /**
     * The total number of hits over all pages, not the size of this page.
     */
    public int getNumberOfResults() {
        return _numberOfResults;
    }

    @Nonnull
    public ImmutableList<T> getResults() {
        return _results;
    }

    @Nonnull
    public ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> getFilterCount() {
        return _filterCount;
    }

    @Nonnull
    public ImmutableMap<SearchFacet, SearchFacetCounts> getFacetCounts() {
        return _facetCounts;
    }

    /**
     * Checks only the current page. For example, asking for page 3 of 20 hits at 10 per page gives
     * an empty list here, while getNumberOfResults still returns 20.
     */
    public boolean isEmpty() {
        return _results.isEmpty();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("numberOfResults", _numberOfResults)
                .add("results", _results)
                .add("filterCount", _filterCount)
                .add("facetCounts", _facetCounts)
                .toString();
    }
}
