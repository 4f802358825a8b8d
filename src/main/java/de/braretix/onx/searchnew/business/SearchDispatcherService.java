/*
 * Declares the entry point for federated search. One query, paged by offset and limit and
 * optionally narrowed by a tag filter, yields federated result entries. The available providers
 * can also be listed, either as ids or as models.
 */
package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProvider;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;
import de.braretix.onx.searchnew.shared.model.SearchResult;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface SearchDispatcherService {
    /**
     * The tag filter is the only nullable parameter. An InvalidIDException reaches the caller
     * rather than being absorbed here.
     */
    @Nonnull
    SearchResult<FederatedSearchResultEntry> search(SearchParameters searchParameters, int offset, int limit, @Nullable String tagFilter,
            SearchAuthorizationCheckContext authorizationCheckContext) throws InvalidIDException;

    @Nonnull
    ImmutableSet<SearchProviderId> getProviderSet();

    @Nonnull
    ImmutableList<SearchProvider> getProviderModelList();
}
