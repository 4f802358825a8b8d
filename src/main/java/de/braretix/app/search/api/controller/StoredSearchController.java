/*
 * Manages the current user's stored search filters over REST: it lists them, creates one, and
 * deletes one by id. Each handler passes the injected AuthorizationContext to StoredSearchService
 * after casting it to AuthorizationContextWithUserId. After a create or a delete, the controller
 * calls its own list handler again, so the response is always the user's complete list rather than
 * just the changed entry.
 */
package de.braretix.app.search.api.controller;

import com.google.common.collect.ImmutableList;

import de.braretix.app.search.business.StoredSearchService;
import de.braretix.app.search.model.StoredSearchFilter;
import de.braretix.app.search.model.StoredSearchFilterCreateModel;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.AuthorizationContextWithUserId;
import de.braretix.onx.authorization.common.AuthorizedContext;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/search/api/v1/storedSearch")
@Tag(name = "StoredSearch")
public class StoredSearchController {

    /**
     * The only collaborator; it does all storage and lookup of stored filters.
     */
    private final StoredSearchService _storedSearchService;

    @Autowired
    public StoredSearchController(StoredSearchService storedSearchService) {
        _storedSearchService = storedSearchService;
    }

    @Nonnull
    @RequestMapping(method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "get the stored search filters of the current user")
    public ImmutableList<StoredSearchFilter> getStoredSearchFilter(@AuthorizedContext AuthorizationContext authCtx) {
        // The cast requires the injected context to be an AuthorizationContextWithUserId; any
        // other implementation raises a ClassCastException before the service is reached.
        return _storedSearchService.getStoredSearchFilter((AuthorizationContextWithUserId)authCtx);
    }

    @Nonnull
    @RequestMapping(method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Create a new search filter for the current user")
    public ImmutableList<StoredSearchFilter> storeSearchFilter(@RequestBody final StoredSearchFilterCreateModel searchFilter
        , @AuthorizedContext AuthorizationContext authCtx) {

        // Only the name and the filter are taken from the create model. The value returned by the
        // service, if any, is not used.
        _storedSearchService.createStoredSearchFilter((AuthorizationContextWithUserId)authCtx, searchFilter.getName(), searchFilter.getFilter());
        // Reads the list again after the write, so the client receives the full list with the new
        // entry included.
        return getStoredSearchFilter(authCtx);
    }

    @Nonnull
    @RequestMapping(method = RequestMethod.DELETE, path = "/{searchFilterId}", produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Delete the stored search filter with the given searchFilterId")
    public ImmutableList<StoredSearchFilter> deleteStoredSearchFilter(@PathVariable("searchFilterId") long searchFilterId 
        , @AuthorizedContext AuthorizationContext authCtx) {
        // The user context is passed along with the id, so the service can limit the delete to
        // that user's filters. The list read afterwards shows the state after the deletion.
        _storedSearchService.deleteStoredSearchFilter((AuthorizationContextWithUserId)authCtx, searchFilterId);
        return getStoredSearchFilter(authCtx);
    }

}
