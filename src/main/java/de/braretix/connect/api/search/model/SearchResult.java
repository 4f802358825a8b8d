package de.braretix.connect.api.search.model;

import com.google.common.collect.ImmutableList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * One page of a search: the query, the requested offset and count, the total number of results
 * and the teasers of this page.
 */
@ParametersAreNonnullByDefault
public class SearchResult {

    private final String _searchQuery;
    private final int _offset;
    private final int _count;
    private final int _numberOfResults;
    private final ImmutableList<SearchTeaser> _teasers;

    public SearchResult(@Nullable String searchQuery, int offset, int count, int numberOfResults, ImmutableList<SearchTeaser> teasers) {
        _searchQuery = searchQuery;
        _offset = offset;
        _count = count;
        _numberOfResults = numberOfResults;
        _teasers = teasers;
    }

    @CheckForNull
    public String getSearchQuery() {
        return _searchQuery;
    }

    public int getOffset() {
        return _offset;
    }

    public int getCount() {
        return _count;
    }

    public int getNumberOfResults() {
        return _numberOfResults;
    }

    @Nonnull
    public ImmutableList<SearchTeaser> getTeasers() {
        return _teasers;
    }

}
