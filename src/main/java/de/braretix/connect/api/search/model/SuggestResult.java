/*
 * Immutable holder for one page of suggest results; the constructor stores its arguments as given
 * and the getters return them unchanged.
 */
package de.braretix.connect.api.search.model;

import com.google.common.collect.ImmutableList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * One page of a suggest query: the query, the requested offset and count, the total number of
 * results and the teasers of this page.
 */
@ParametersAreNonnullByDefault
public class SuggestResult {

    /**
     * May be null, since the constructor accepts a null query; getSearchQuery is marked
     * CheckForNull accordingly.
     */
    private final String _searchQuery;
    private final int _offset;
    private final int _count;
    /**
     * Not derived from the teaser list: the constructor takes this total as given, separately from
     * the teasers of this page.
     */
    private final int _numberOfResults;
    private final ImmutableList<SuggestTeaser> _teasers;

    public SuggestResult(@Nullable String searchQuery, int offset, int count, int numberOfResults, ImmutableList<SuggestTeaser> teasers) {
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
    public ImmutableList<SuggestTeaser> getTeasers() {
        return _teasers;
    }

}
