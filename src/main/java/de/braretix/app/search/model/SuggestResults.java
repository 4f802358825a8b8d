package de.braretix.app.search.model;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * One page of suggestions for a search request: the request, the requested offset and count, the
 * total number of suggestions and those of this page.
 */
@ParametersAreNonnullByDefault
public class SuggestResults {

    private final SearchRequest _request;
    private final int _offset;
    private final int _count;
    private final int _numberOfResults;
    private final ImmutableList<SuggestTeaser> _results;

    public SuggestResults(SearchRequest request, int offset, int count, int numberOfResults, ImmutableList<SuggestTeaser> results) {
        _request = request;
        _offset = offset;
        _count = count;
        _numberOfResults = numberOfResults;
        _results = results;
    }

    @Nonnull
    public SearchRequest getRequest() {
        return _request;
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
    public ImmutableList<SuggestTeaser> getResults() {
        return _results;
    }

}
