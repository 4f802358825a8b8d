/*
 * Lazily creates and caches one RPC proxy for the suggestion service, so every suggest oracle of
 * the client sends its calls through the same instance.
 */
package de.braretix.onx.searchnew.presentation.client;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;

import de.braretix.onx.searchnew.presentation.shared.SearchSuggestRemoteService;
import de.braretix.onx.searchnew.presentation.shared.SearchSuggestRemoteServiceAsync;

import javax.annotation.Nonnull;

/**
 * Holds the one RPC proxy of the search suggestions that all suggest oracles share.
 */
final class SearchSuggestMediator {

    /**
     * Null until the first call of remoteService; after that it is never replaced.
     */
    private static SearchSuggestRemoteServiceAsync _remoteService;

    private SearchSuggestMediator() {
    }

    @Nonnull
    static synchronized SearchSuggestRemoteServiceAsync remoteService() {
        if (_remoteService == null) {
            _remoteService = GWT.create(SearchSuggestRemoteService.class);
            // The URL is set on the new proxy before it is cached and returned, so no call goes
            // out through an unconfigured proxy.
            UrlUtil.setRemoteServiceUrl(_remoteService, SearchSuggestRemoteService.URL);
        }
        return _remoteService;
    }
}
