package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.searchnew.business.BasicSearchService;
import de.braretix.onx.searchnew.business.CommonSearchService;
import de.braretix.onx.searchnew.business.SearchDispatcherService;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProvider;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;
import de.braretix.onx.searchnew.shared.model.SearchResult;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import jakarta.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Default implementation of {@link SearchDispatcherService}.
 */
@Service
public class SearchDispatcherServiceImpl implements SearchDispatcherService {
    /**
     * Default search service, always registered as a provider.
     */
    private final CommonSearchService _jucoSearchService;
    /** The I18n service. */
    private final I18nService _i18nService;
    /** The search provider map. */
    private ImmutableMap<SearchProviderId, BasicSearchService> _searchProviderMap;
    /** The search provider model list. */
    private ImmutableList<SearchProvider> _providerModelList;

    /**
     * Constructor.
     *
     * @param i18nService          {@linkplain I18nService}.
     * @param jucoSearchService    the default search service.
     */
    @Autowired
    @ParametersAreNonnullByDefault
    public SearchDispatcherServiceImpl(CommonSearchService jucoSearchService, I18nService i18nService) {
        _jucoSearchService = jucoSearchService;
        _i18nService = i18nService;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SearchResult<FederatedSearchResultEntry> search(SearchParameters parameter, int offset,
                                                           int numberOfResults, String searchTrackingId,
                                                           SearchAuthorizationCheckContext authorizationContext)
            throws InvalidIDException {
        return getSearchService(parameter.getSearchProvider()).search(parameter, offset, numberOfResults,
                searchTrackingId, authorizationContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ImmutableSet<SearchProviderId> getProviderSet() {
        // Both this and getProviderModelList() return null until setSearchProviderList() has run.
        return _searchProviderMap.keySet();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ImmutableList<SearchProvider> getProviderModelList() {
        return _providerModelList;
    }

    /**
     * Looks up the BasicSearchService of a provider.
     *
     * @param providerId id of the {@link SearchProvider}.
     * @return the search service registered for the provider.
     * @throws InvalidIDException if no search service is registered for the provider.
     */
    @Nonnull
    private BasicSearchService getSearchService(@Nonnull SearchProviderId providerId) throws InvalidIDException {
        // An unknown provider id raises InvalidIDException instead of returning null, so search()
        // never dispatches to a missing service.
        BasicSearchService searchService = _searchProviderMap.get(providerId);
        if (searchService == null) {
            throw new InvalidIDException(providerId);
        }

        return searchService;
    }

    /**
     * Initializes the list of {@link BasicSearchService} for further use.<br>
     * Called by spring, as <code>searchProviderList</code> resource is injected.
     *
     * @param searchProviderList List of {@link BasicSearchService} as injected <code>searchProviderList</code>-resource.
     */
    @Resource(name = "searchProviderList")
    public void setSearchProviderList(@Nonnull List<BasicSearchService> searchProviderList) {
        // ImmutableMap.Builder rejects duplicate keys at build(), so two configured services with
        // the same provider id make this setter throw.
        ImmutableMap.Builder<SearchProviderId, BasicSearchService> builder = ImmutableMap.builder();
        for (BasicSearchService searchService : searchProviderList) {
            builder.put(searchService.getSearchProvider().getId(), searchService);
        }

        ImmutableMap<SearchProviderId, BasicSearchService> configuredProvidersMap = builder.build();
        // the default search service is added first unless it is already configured
        SearchProviderId jucoSearchId = _jucoSearchService.getSearchProvider().getId();
        // If the configured list already holds the default provider id, it is used unchanged;
        // putting the default service again would duplicate the key and build() would throw.
        if (configuredProvidersMap.containsKey(jucoSearchId)) {
            _searchProviderMap = configuredProvidersMap;
        } else {
            // Otherwise the default service is placed first. ImmutableMap keeps insertion order,
            // so it leads both the provider set and the model list.
            _searchProviderMap = ImmutableMap.<SearchProviderId, BasicSearchService>builder()
                    .put(jucoSearchId, _jucoSearchService)
                    .putAll(configuredProvidersMap)
                    .build();
        }

        // init i18n resources
        _i18nService.initSearchProviderSpecificMessages(_searchProviderMap.keySet());

        // The model list follows the map's order: the default provider first when it was not
        // configured, then the configured services in list order.
        ImmutableList.Builder<SearchProvider> providerModelListBuilder = ImmutableList.builder();
        for (BasicSearchService searchService : _searchProviderMap.values()) {
            providerModelListBuilder.add(searchService.getSearchProvider());
        }
        _providerModelList = providerModelListBuilder.build();
    }
}
