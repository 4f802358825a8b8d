/*
 * Serves a single read-only endpoint that tells the client which search providers exist and
 * whether the context filter should be hidden. The provider ids come from SearchDispatcherService.
 * The hidden filter id comes from a global settings flag combined with
 * SearchFilterService.CONTEXT_FILTER_ID. Nothing is cached, so each request reflects the current
 * provider set and the current flag.
 */
package de.braretix.app.search.api.controller;

import static de.braretix.app.search.business.SearchFilterService.CONTEXT_FILTER_ID;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.app.search.model.SearchSettings;
import de.braretix.onx.searchnew.business.SearchDispatcherService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/search/api/v1/searchSettings")
@Tag(name = "SearchSettings")
public class SearchSettingsController {

    /**
     * Global application settings; of these, only the search-context-shown flag is read here.
     */
    private final Settings _settings;
    private final SearchDispatcherService _searchDispatcherService;

    @Autowired
    public SearchSettingsController(Settings settings, SearchDispatcherService searchDispatcherService) {
        _settings = settings;
        _searchDispatcherService = searchDispatcherService;
    }

    @Nonnull
    @RequestMapping(method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Retrieve all relevant settings.")
    public SearchSettings getSearchSettings() {
        // Maps each provider to its id and collects the ids into an ImmutableSet, so duplicate ids
        // collapse and the order of first appearance is kept.
        final ImmutableSet<String> searchProviders = FluentIterable.from(_searchDispatcherService.getProviderSet())
            .transform(provider -> provider.getId()).toSet();
        // When the context is shown, null means that no filter is hidden. Otherwise the constant
        // "CONTEXT" names the filter that the client should hide.
        final String invisibleContextFilterId = _settings.getSearchContextShown() ? null : CONTEXT_FILTER_ID;
        return new SearchSettings(searchProviders, invisibleContextFilterId);
    }
}
