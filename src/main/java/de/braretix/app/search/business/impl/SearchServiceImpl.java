/*
 * Turns client search requests, or search tokens, into calls on the common search service and maps
 * what comes back into app-level result and suggestion models. doSearch and suggest share one
 * path: resolve a filter type from the selected options (falling back to ALL), load the filter
 * definitions for it, then build SearchParameters from the request. The token entry points parse
 * SearchParameters from the token and rebuild a SearchRequest from them; suggestForToken then
 * reruns suggest on that request. Search results carry a total count, filter options, sort types
 * and a fresh token, but an empty hit list.
 */
package de.braretix.app.search.business.impl;

import com.google.common.base.Enums;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.app.search.business.SearchFilterService;
import de.braretix.app.search.business.SearchService;
import de.braretix.app.search.model.ParentInfo;
import de.braretix.app.search.model.SearchFilter;
import de.braretix.app.search.model.SearchRequest;
import de.braretix.app.search.model.SearchRequestAndResult;
import de.braretix.app.search.model.SearchResult;
import de.braretix.app.search.model.SelectedSearchFilterOptions;
import de.braretix.app.search.model.SuggestResults;
import de.braretix.app.search.model.SuggestTeaser;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.server.util.TokenUtilServer;
import de.braretix.onx.common.shared.util.TokenUtil;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.searchnew.business.CommonSearchService;
import de.braretix.onx.searchnew.shared.model.DateSubFilter;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSuggest;
import de.braretix.onx.searchnew.shared.model.EntitySuggest;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;
import de.braretix.onx.searchnew.shared.model.SearchConfigurationProvider;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterListModel;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.searchnew.shared.model.SubFilterSelector;
import de.braretix.onx.searchnew.shared.model.SuggestModel;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class SearchServiceImpl implements SearchService {

  private final CommonSearchService _commonSearchService;

  private final SearchFilterService _searchFilterService;

  private final SearchConfigurationProvider _searchConfigurationProvider;

  private final EntityConfigService _entityConfigService;

  private final ConfigService _configService;

  @Autowired
  public SearchServiceImpl(final CommonSearchService commonSearchService,
      final SearchFilterService searchFilterService,
      final SearchConfigurationProvider searchConfigurationProvider,
      final EntityConfigService entityConfigService, final ConfigService configService) {
    _commonSearchService = commonSearchService;
    _searchFilterService = searchFilterService;
    _searchConfigurationProvider = searchConfigurationProvider;
    _entityConfigService = entityConfigService;
    _configService = configService;
  }

  @Override
  public SearchResult doSearch(final SearchRequest request, final AuthorizationContext authCtx) {
    // The filter type is derived from all selected options, before getSearchParameters narrows
    // them to known filter ids, so the definitions map is loaded for the unnarrowed selection. ALL
    // is used whenever getFilterTypeOf returns null.
    final FilterType filterType = MoreObjects.firstNonNull(
        _searchFilterService.getFilterTypeOf(authCtx, request.getSearchFilterOptions()),
        StaticFilterType.ALL);

    final ImmutableMap<String, SearchFilter> searchFilters =
        _searchFilterService.getSearchFilterDefinitions(filterType, authCtx);

    final SearchParameters searchParameters = getSearchParameters(request, searchFilters, authCtx);

    return this.search(searchParameters, searchFilters, authCtx);
  }

  @Override
  public SearchRequestAndResult doSearchForToken(final String token,
      final AuthorizationContext authCtx) throws TokenUtil.TokenParseException {
    final SearchParameters searchParameters = TokenUtilServer.INSTANCE
        .parseSearchParametersFromSearchToken(token, null);
    // The request is rebuilt from the parsed parameters, so the caller gets back the filter
    // selection, sort and context that the token encodes, next to the result.
    final SearchRequest searchRequest = getSearchRequest(searchParameters, authCtx);
    final SearchResult searchResult = search(searchParameters, authCtx);

    return new SearchRequestAndResult(searchRequest, searchResult);
  }

  @Nonnull
  private SearchResult search(final SearchParameters searchParameters,
      final AuthorizationContext authCtx) {
    // Token-derived parameters bring no filter definitions with them, so they are loaded for the
    // parameters' filter type, or for all when none is set.
    final ImmutableMap<String, SearchFilter> searchFilters = _searchFilterService
        .getSearchFilterDefinitions(searchParameters.getFilterTypeOrAll(), authCtx);
    return this.search(searchParameters, searchFilters, authCtx);
  }

  @Nonnull
  private SearchResult search(final SearchParameters searchParameters,
      final ImmutableMap<String, SearchFilter> searchFilters, final AuthorizationContext authCtx) {

    // Only the total number of results is read from this call; its entries are not copied into the
    // returned SearchResult.
    final de.braretix.onx.searchnew.shared.model.SearchResult<FederatedSearchResultEntry> result =
        _commonSearchService.search(searchParameters, 0, 0, null, authCtx);

    final SearchFilter contextSearchFilter = _searchFilterService
        .getContextSearchFilterDefinition(searchParameters.getSearchContextOrEntirePlatform());

    // Nothing is returned here, so this call works through the filters and context filter it is
    // given; the copy of the map values below must come after it to see its changes.
    _searchFilterService.addOptionsAndCountToSearchFilters(result, searchFilters,
        contextSearchFilter, searchParameters);

    final ImmutableList<SearchFilter> availableSearchFilters =
        ImmutableList.copyOf(searchFilters.values());

    final ImmutableList<String> availableSortTypes =
        _searchFilterService.getAvailableSortTypes(searchParameters);

    // A sort that is missing, or whose name is not among the available sort types for these
    // parameters, is replaced by the configured default, which is derived from the text, filter
    // type and date subfilter. For example, a requested sort whose name is absent from the
    // available list falls back to that default.
    SortType sortType = searchParameters.getSortType();
    if (sortType == null || !availableSortTypes.contains(sortType.name())) {
      sortType = SearchParameters.createDefaultSortType(_searchConfigurationProvider,
          searchParameters.getText(), searchParameters.getFilterType(),
          searchParameters.getDateSubfilter());
    }

    // The response holds no hit entries, only the count. The token is created from the same
    // parameters that were searched, so the client can replay this exact search.
    return new SearchResult(0l, result.getNumberOfResults(), ImmutableList.of(),
        availableSearchFilters, contextSearchFilter, availableSortTypes, sortType.name(),
        TokenUtilServer.INSTANCE.createSearchToken(searchParameters, null));
  }

  @Nonnull
  private SearchParameters getSearchParameters(final SearchRequest request,
      final ImmutableMap<String, SearchFilter> searchFilters,
      final AuthorizationContext authCtx) {

    // Options whose id is not a key of the loaded definitions are dropped, so unknown filter ids
    // never reach the filter type, the subfilters or the parameters. For example, selected ids {a,
    // b} against definitions keyed {a} leave only {a}.
    final Set<SelectedSearchFilterOptions> activeSelectedOptions =
        request.getSearchFilterOptions().stream()
            .filter(selectedOption -> searchFilters.containsKey(selectedOption.getId()))
            .collect(Collectors.toSet());

    final String searchString = request.getSearchString();
    // This is recomputed from the narrowed set, so it can differ from the type the caller used to
    // load searchFilters; there is no ALL fallback here, so it may be null.
    final FilterType filter = _searchFilterService.getFilterTypeOf(authCtx, activeSelectedOptions);
    final SearchContext context = SearchContext.getByName(request.getContext());
    final String contextId = request.getContextId();
    // A context id is parsed only when one is given; otherwise the context id stays null.
    final GlobalId contextGlobalId = contextId != null ? GlobalId.parse(contextId) : null;
    final String sortTypeName = request.getSortType();
    final ImmutableSet subfilterOf =
        _searchFilterService.getSubfilterOf(activeSelectedOptions, filter, authCtx);
    // Enums.getIfPresent yields absent for an unknown name, so an unrecognised sort name is
    // handled like a missing one and gets the default, instead of throwing as valueOf would.
    SortType sortType = sortTypeName != null ? Enums.getIfPresent(SortType.class, sortTypeName).orNull() : null;
    if (sortType == null) {
      // The first date subfilter among the selected subfilters, or null if there is none, feeds
      // the choice of default sort.
      final DateSubFilter dateSubfilter = (DateSubFilter) SubFilterSelector.skipAll()
          .selectDateSubFilter().first((Set) subfilterOf, null);

      sortType = SearchParameters.createDefaultSortType(_searchConfigurationProvider, searchString,
          filter, dateSubfilter);
    }
    final String searchProvider = request.getSearchProvider();
    // An absent provider name stays null rather than being wrapped in a SearchProviderId.
    final SearchProviderId searchProviderId =
        searchProvider != null ? new SearchProviderId(searchProvider) : null;
    final SearchFacetParameters searchFacets = _searchFilterService
        .getSearchFacetParameters(request.getSearchForOptions(), searchFilters);
    return new SearchParameters(searchString, filter, context, contextGlobalId, null, sortType,
        (Set) subfilterOf, searchProviderId, searchFacets);
  }

  @Nonnull
  private SearchRequest getSearchRequest(final SearchParameters searchParameters,
      final AuthorizationContext authCtx) {
    final ImmutableList<SelectedSearchFilterOptions> selectedFilters =
        _searchFilterService.getSelectedSearchFilterOptions(searchParameters, authCtx);

    return new SearchRequest(searchParameters.getText(), selectedFilters,
        searchParameters.getSortType(), searchParameters.getSearchContextOrEntirePlatform(),
        searchParameters.getContextId(), searchParameters.getSearchProvider());
  }

  @Override
  public SuggestResults suggest(final SearchRequest request, final int offset, final int count,
      final AuthorizationContext authCtx) {

    final FilterType filterType = MoreObjects.firstNonNull(
        _searchFilterService.getFilterTypeOf(authCtx, request.getSearchFilterOptions()),
        StaticFilterType.ALL);

    final ImmutableMap<String, SearchFilter> searchFilters =
        _searchFilterService.getSearchFilterDefinitions(filterType, authCtx);

    final SearchParameters searchParameters = getSearchParameters(request, searchFilters, authCtx);

    // The filter type is passed as a one-element set, with ALL used when none is set. Offset and
    // count are passed straight through for paging.
    final de.braretix.onx.searchnew.shared.model.SearchResult<SuggestModel<?, ?>> suggest =
        _commonSearchService.suggest(searchParameters.getText(),
            searchParameters.getSearchContextModel(),
            ImmutableSet.of(searchParameters.getFilterTypeOrAll()), searchParameters.getSortType(),
            searchParameters.getSubfilter(), offset, count, authCtx);

    // Each suggestion is mapped by fromSuggestModel, keeping the order the service returned.
    final ImmutableList<SuggestTeaser> results = suggest.getResults().stream()
        .map(this::fromSuggestModel).collect(ImmutableList.toImmutableList());

    // The incoming request is echoed back together with the paging values and the total count.
    return new SuggestResults(request, offset, count, suggest.getNumberOfResults(), results);
  }

  @Override
  public SuggestResults suggestForToken(final String token, final int offset, final int count,
      final AuthorizationContext authCtx) throws TokenUtil.TokenParseException {

    final SearchParameters searchParameters = TokenUtilServer.INSTANCE
        .parseSearchParametersFromSearchToken(token, null);
    // The token round-trips through a SearchRequest because suggest recomputes the filter type and
    // parameters from a request, so only what the rebuilt request carries reaches the suggest
    // call.
    final SearchRequest searchRequest = getSearchRequest(searchParameters, authCtx);

    return suggest(searchRequest, offset, count, authCtx);
  }

  @Override
  public SearchTextBoxFilterListModel getConfig(final AuthorizationContext authCtx) {
    return _configService.getSearchTextBoxFilters();
  }

  @Nonnull
  private SuggestTeaser fromSuggestModel(final SuggestModel<?, ?> suggestModel) {
    // Only entity suggestions get an icon from the entity configuration, and only drive documents
    // get a mime type; every other kind gets null for both.
    final String icon = suggestModel instanceof EntitySuggest
        ? _entityConfigService.icon(((EntitySuggest) suggestModel).getEntityType()).get()
        : null;
    final String mimeType = suggestModel instanceof DriveDocumentSuggest
        ? ((DriveDocumentSuggest) suggestModel).getMimeType() : null;
    // Both flags are false for anything that is not a person suggestion.
    boolean blocked = suggestModel instanceof PersonSuggest
        && ((PersonSuggest) suggestModel).isBlocked();
    boolean active = suggestModel instanceof PersonSuggest
        && ((PersonSuggest) suggestModel).isActive();

    return new SuggestTeaser(suggestModel.getId().toItemId(), suggestModel.getType().name(),
        suggestModel.getName(), suggestModel.getHtmlHighlightedName(), suggestModel.getLogo(), icon,
        mimeType, getParentInfos(suggestModel), getModifyDate(suggestModel), blocked, active);
  }

  @CheckForNull
  private static List<ParentInfo> getParentInfos(final SuggestModel<?, ?> suggestModel) {
    // Linked entities of an entity suggestion become parent infos in their original order; other
    // kinds of suggestion get null rather than an empty list.
    return suggestModel instanceof EntitySuggest
        ? ((EntitySuggest) suggestModel).getLinkedEntities().stream()
            .map(SearchServiceImpl::toParentInfo).collect(ImmutableList.toImmutableList())
        : null;
  }

  @Nonnull
  private static ParentInfo toParentInfo(final EntityInfo info) {
    // The cast requires the entity id to be an ItemId; any other id type throws
    // ClassCastException.
    return new ParentInfo((ItemId) info.getId(), info.getName());
  }

  @CheckForNull
  private static Date getModifyDate(final SuggestModel<?, ?> suggestModel) {
    // Only entity suggestions have a modification date; every other kind gets null.
    return suggestModel instanceof EntitySuggest
        ? ((EntitySuggest) suggestModel).getModifyDate()
        : null;
  }

}
