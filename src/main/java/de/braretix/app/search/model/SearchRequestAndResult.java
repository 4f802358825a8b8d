package de.braretix.app.search.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A search read from a search token, as request, together with its result.
 */
@ParametersAreNonnullByDefault
public class SearchRequestAndResult {

    private final SearchRequest _request;
    private final SearchResult _result;

    public SearchRequestAndResult(SearchRequest request, SearchResult result) {
        _request = request;
        _result = result;
    }

    @Nonnull
    public SearchRequest getRequest() {
        return _request;
    }

    @Nonnull
    public SearchResult getResult() {
        return _result;
    }

}
