/*
 * Exposes the REST endpoints under /search/api/v1/search for running searches, fetching
 * suggestions and managing the suggest overlay's filters. Search and suggest calls come either as
 * a JSON SearchRequest body or as a search token string. Each handler passes that input unchanged
 * to SearchService, together with the AuthorizationContext that @AuthorizedContext injects. The
 * filter endpoints combine the service's filter configuration with the per-user default filter
 * held by PersonSettingService. Apart from the two injected services, the controller keeps no
 * state, so requests do not depend on one another.
 */
package de.braretix.app.search.api.controller;

import de.braretix.app.search.business.SearchService;
import de.braretix.app.search.model.SearchRequest;
import de.braretix.app.search.model.SearchRequestAndResult;
import de.braretix.app.search.model.SearchResult;
import de.braretix.app.search.model.SuggestFilterInfo;
import de.braretix.app.search.model.SuggestResults;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.util.TokenUtil;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterId;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterListModel;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController("searchApiController")
@ParametersAreNonnullByDefault
@RequestMapping(path = "/search/api/v1/search")
@Tag(name = "Search")
public class SearchController {

    /**
     * Runs every search and suggest call, and supplies the filter configuration that
     * suggestFilters checks against.
     */
    private final SearchService _searchService;
    /**
     * Reads and writes the per-user default search filter, keyed by authCtx.getUserId() in both
     * directions.
     */
    private final PersonSettingService _personSettingService;

    /**
     * Constructor injection keeps both collaborators final, so every request sees the same two
     * services.
     */
    @Autowired
    public SearchController(
        SearchService searchService,
        PersonSettingService personSettingService) {
        _searchService = searchService;
        _personSettingService = personSettingService;
    }

    @Nonnull
    @RequestMapping(method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "execute a search with search string and filter options for the current user")
    public SearchResult doSearch(@RequestBody final SearchRequest searchRequest,
                                 @AuthorizedContext AuthorizationContext authCtx) {
        // The request body is deserialized from JSON, and the result is returned to the client
        // without any change.
        return _searchService.doSearch(searchRequest, authCtx);
    }

    @Nonnull
    @RequestMapping(value = "/request", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Transforms the given search token to the corresponding search request and executes that search for the current user")
    public SearchRequestAndResult doSearchForToken(
        @RequestParam(value = "searchToken") String searchToken,
        @AuthorizedContext AuthorizationContext authCtx) throws TokenUtil.TokenParseException{
        // Parsing the token is left to the service, and a TokenParseException is thrown out of the
        // handler to Spring's exception handling. The response type is SearchRequestAndResult, not
        // the bare SearchResult that doSearch returns.
        return _searchService.doSearchForToken(searchToken, authCtx);
    }

    @Nonnull
    @RequestMapping(value = "/suggest", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Suggests elements for the given search request")
    public SuggestResults suggest(@RequestBody final SearchRequest searchRequest,
        @RequestParam(value = "offset", required = false, defaultValue = "0") int offset,
        @RequestParam(value = "count", required = false, defaultValue = "10") int count,
        @AuthorizedContext AuthorizationContext authCtx) {
        // Offset and count come from optional query parameters and reach the service without a
        // range check. For example, if neither is given, the service receives offset 0 and count
        // 10.
        return _searchService.suggest(searchRequest, offset, count, authCtx);
    }

    @Nonnull
    @RequestMapping(value = "/suggest/token", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Suggests elements for the given search token")
    public SuggestResults suggestForToken(
        @RequestParam(value = "searchToken") String searchToken,
        @RequestParam(value = "offset", required = false, defaultValue = "0") int offset,
        @RequestParam(value = "count", required = false, defaultValue = "10") int count,
        @AuthorizedContext AuthorizationContext authCtx) throws TokenUtil.TokenParseException{
        // Uses the same paging defaults as suggest (offset 0, count 10), but the search comes from
        // a token rather than a body.
        return _searchService.suggestForToken(searchToken, offset, count, authCtx);
    }

    @RequestMapping(value = "/suggest/filters", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Provides filters for suggest overlay")
    public SuggestFilterInfo suggestFilters(@AuthorizedContext AuthorizationContext authCtx) {
        // The configuration supplies both the system default filter and the map of filters
        // currently available to this user.
        final SearchTextBoxFilterListModel config = _searchService.getConfig(authCtx);
        // This is the user's stored choice, which may be null when none has been set.
        SearchTextBoxFilterId personDefaultFilterId = _personSettingService.getSettings(authCtx.getUserId()).getDefaultSearchFilter();
        // filter is no longer available => reset to null (i.e. default)
        if (personDefaultFilterId != null && ! config.getFilters().containsKey(personDefaultFilterId)) {
            // The reset applies only to this response, because the stored setting is not
            // rewritten. A user whose saved id is missing from config.getFilters() therefore gets
            // null here on every call until they store a new filter.
            personDefaultFilterId = null;
        }
        // Sends the system default, the checked user default (possibly null) and the full filter
        // map, so the client can tell the two defaults apart.
        return new SuggestFilterInfo(config.getDefaultfilter(), personDefaultFilterId, config.getFilters());
    }

    @RequestMapping(value = "/suggest/personDefaultFilter", method = RequestMethod.POST, produces =
        MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Provides filters for suggest overlay")
    public void setPersonDefaultFilter(@RequestBody final SearchTextBoxFilterId filterId, @AuthorizedContext AuthorizationContext authCtx) {
        // Stores the id without checking it against the current configuration. A stale or unknown
        // id is caught only later, at read time in suggestFilters. Because the method is void, no
        // response body is produced.
        _personSettingService.setDefaultSearchFilterForPerson(authCtx.getUserId(), filterId);
    }

}
