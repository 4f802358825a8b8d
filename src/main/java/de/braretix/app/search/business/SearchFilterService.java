/*
 * Defines the contract for building search filters and translating between them and search
 * parameters. Its methods cover filter definitions by FilterType and the filter for a
 * SearchContext. They also cover mapping selected filter options to a FilterType and to
 * subfilters, filling options and counts from a federated result, and deriving sort types,
 * selected options and facet parameters from SearchParameters. The nullable FilterType returned by
 * getFilterTypeOf matches the nullable parameter of getSubfilterOf, so the two can be chained.
 */
package de.braretix.app.search.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.app.search.model.SearchFilter;
import de.braretix.app.search.model.SearchFilterOptionRequest;
import de.braretix.app.search.model.SelectedSearchFilterOptions;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SubFilter;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface SearchFilterService {

    /**
     * As an interface field, this is implicitly public static final. SearchSettingsController uses
     * it as the id of the filter to hide when the search context is not shown.
     */
    final String CONTEXT_FILTER_ID = "CONTEXT";
    
    @Nonnull
    public ImmutableMap<String, SearchFilter> getSearchFilterDefinitions(FilterType filterType, AuthorizationContext authCtx);

    @Nonnull
    public SearchFilter getContextSearchFilterDefinition(SearchContext searchContext);
    
    /**
     * May return null, so callers must check the result before using it.
     */
    @CheckForNull
    public FilterType getFilterTypeOf(SearchAuthorizationCheckContext searchAuthorizationCheckContext, Iterable<SelectedSearchFilterOptions> selectedSearchFilterOptions);

    /**
     * Accepts a null filterType, so the result of getFilterTypeOf can be passed in directly.
     */
    @Nonnull
    public ImmutableSet<SubFilter> getSubfilterOf(Iterable<SelectedSearchFilterOptions> selectedSearchFilterOptions,  @Nullable FilterType filterType, AuthorizationContext authCtx);

    /**
     * Returns nothing, so its output can only reach the caller through the objects passed in.
     */
    public void addOptionsAndCountToSearchFilters(SearchResult<FederatedSearchResultEntry> result, ImmutableMap<String, SearchFilter> filters, 
        SearchFilter contextFilter, SearchParameters parameters);

    @Nonnull
    public ImmutableList<String> getAvailableSortTypes(SearchParameters searchParameters);
    
    @Nonnull
    public ImmutableList<SelectedSearchFilterOptions> getSelectedSearchFilterOptions(SearchParameters searchParameters, AuthorizationContext authCtx);
    
    /**
     * A null request is allowed; a SearchFacetParameters is still required in return.
     */
    @Nonnull
    public SearchFacetParameters getSearchFacetParameters(@Nullable SearchFilterOptionRequest searchFacetRequest, ImmutableMap<String, SearchFilter> filters);
}
