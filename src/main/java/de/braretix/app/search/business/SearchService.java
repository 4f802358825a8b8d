/*
 * Defines the search operations that SearchController delegates to: running a search or a suggest
 * call from a SearchRequest or from a search token, and supplying the filter configuration for the
 * search text box. Each operation receives the caller's AuthorizationContext.
 */
package de.braretix.app.search.business;

import de.braretix.app.search.model.SearchRequest;
import de.braretix.app.search.model.SearchRequestAndResult;
import de.braretix.app.search.model.SearchResult;
import de.braretix.app.search.model.SuggestResults;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.util.TokenUtil;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterListModel;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface SearchService {

    @Nonnull
    public SearchResult doSearch(SearchRequest searchRequest, AuthorizationContext authCtx);

    
    @Nonnull
    public SearchRequestAndResult doSearchForToken(String searchToken, AuthorizationContext authCtx) throws TokenUtil.TokenParseException;
    
    @Nonnull
    public SuggestResults suggest(SearchRequest searchRequest, int offset, int count, AuthorizationContext authCtx);
    
    public SuggestResults suggestForToken(String searchToken, int offset, int count, AuthorizationContext authCtx) throws TokenUtil.TokenParseException;

    /**
     * The filters and the default filter that SearchController.suggestFilters validates stored
     * user defaults against.
     */
    public SearchTextBoxFilterListModel getConfig(AuthorizationContext authCtx);

}
