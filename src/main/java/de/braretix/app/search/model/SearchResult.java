package de.braretix.app.search.model;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The outcome of a search: the number of hits, the hits given, the filters with their options and
 * counts, the search context filter, the sort types available and the one used, and the token that
 * reproduces the search.
 */
@ParametersAreNonnullByDefault
public class SearchResult {

    private final long _searchTime;
    private final int _numberOfResults;
    private final ImmutableList<SuggestTeaser> _results;
    private final ImmutableList<SearchFilter> _searchFilters;
    private final SearchFilter _contextFilter;
    private final ImmutableList<String> _sortTypes;
    private final String _sortType;
    private final String _searchToken;

    public SearchResult(long searchTime, int numberOfResults, ImmutableList<SuggestTeaser> results, ImmutableList<SearchFilter> searchFilters, SearchFilter contextFilter, ImmutableList<String> sortTypes, String sortType, String searchToken) {
        _searchTime = searchTime;
        _numberOfResults = numberOfResults;
        _results = results;
        _searchFilters = searchFilters;
        _contextFilter = contextFilter;
        _sortTypes = sortTypes;
        _sortType = sortType;
        _searchToken = searchToken;
    }

    public long getSearchTime() {
        return _searchTime;
    }

    public int getNumberOfResults() {
        return _numberOfResults;
    }

    @Nonnull
    public ImmutableList<SuggestTeaser> getResults() {
        return _results;
    }

    @Nonnull
    public ImmutableList<SearchFilter> getSearchFilters() {
        return _searchFilters;
    }

    @Nonnull
    public SearchFilter getContextFilter() {
        return _contextFilter;
    }

    @Nonnull
    public ImmutableList<String> getSortTypes() {
        return _sortTypes;
    }

    @Nonnull
    public String getSortType() {
        return _sortType;
    }

    @Nonnull
    public String getSearchToken() {
        return _searchToken;
    }

}
