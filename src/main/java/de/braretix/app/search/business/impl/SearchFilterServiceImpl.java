/*
 * Builds the filters shown on the search page and translates between them and the search
 * parameters. getSearchFilterDefinitions and getContextSearchFilterDefinition create fresh,
 * mutable options. After a search has run, addOptionsAndCountToSearchFilters writes hit counts and
 * selection flags into those same objects, so the definitions must be built before that call. In
 * the other direction, getFilterTypeOf and getSubfilterOf read the chosen TYPE and DATE options by
 * name, and getSelectedSearchFilterOptions turns parameters back into such selections. A request
 * to search within a filter's options becomes contains parameters only when the filter id names a
 * StaticSearchFacet.
 */
package de.braretix.app.search.business.impl;

import com.google.common.base.Enums;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;

import de.braretix.app.search.business.SearchFilterService;
import de.braretix.app.search.model.SearchFilter;
import de.braretix.app.search.model.SearchFilterOption;
import de.braretix.app.search.model.SearchFilterOptionRequest;
import de.braretix.app.search.model.SelectedSearchFilterOptions;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.searchnew.business.FilterConfiguration;
import de.braretix.onx.searchnew.shared.model.DateSubFilter;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypeCountType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchFacetContainsParameters;
import de.braretix.onx.searchnew.shared.model.SearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacet;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.SubFilter;

import java.util.Arrays;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The search page offers a filter on the kind of hits (TYPE, one of the configured filter types),
 * a filter on the time of events (DATE: future or past) and the search context (CONTEXT). After a
 * search, the TYPE options carry the number of hits per type and the chosen options are marked.
 * Searching within the options of a filter is passed on as facet search for the static facets.
 */
@Service
@ParametersAreNonnullByDefault
public class SearchFilterServiceImpl implements SearchFilterService {

    /**
     * These ids are used both as keys of the definitions map and as ids of
     * SelectedSearchFilterOptions, so parsing and building selections depend on the same strings.
     */
    static final String TYPE_FILTER_ID = "TYPE";
    static final String DATE_FILTER_ID = "DATE";

    private final FilterConfiguration _filterConfiguration;

    @Autowired
    public SearchFilterServiceImpl(final FilterConfiguration filterConfiguration) {
        _filterConfiguration = filterConfiguration;
    }

    @Nonnull
    @Override
    public ImmutableMap<String, SearchFilter> getSearchFilterDefinitions(final FilterType filterType,
            final AuthorizationContext authCtx) {
        // ALL gets no TYPE option, and getSelectedSearchFilterOptions likewise writes no TYPE
        // selection for it. Option id and name are both the type name, which getFilterTypeOf later
        // passes to FilterTypes.valueOf.
        final ImmutableList<SearchFilterOption> typeOptions = _filterConfiguration.getOrderedFilterTypes().stream()
                .filter(type -> !StaticFilterType.ALL.equals(type))
                .map(type -> new SearchFilterOption(type.getName(), type.getName()))
                .collect(ImmutableList.toImmutableList());
        // There is one option per DateSubFilter constant, in declaration order, named by the
        // constant name that getSubfilterOf maps back to the enum.
        final ImmutableList<SearchFilterOption> dateOptions = Arrays.stream(DateSubFilter.values())
                .map(date -> new SearchFilterOption(date.name(), date.name()))
                .collect(ImmutableList.toImmutableList());
        // Both filters are single-select, and ImmutableMap.of keeps TYPE before DATE in iteration
        // order. Options are created anew on each call, so counts and selections set later stay
        // with this map only.
        return ImmutableMap.of(
                TYPE_FILTER_ID, new SearchFilter(TYPE_FILTER_ID, false, typeOptions),
                DATE_FILTER_ID, new SearchFilter(DATE_FILTER_ID, false, dateOptions));
    }

    @Nonnull
    @Override
    public SearchFilter getContextSearchFilterDefinition(final SearchContext searchContext) {
        final ImmutableList<SearchFilterOption> options = Arrays.stream(SearchContext.values())
                .map(context -> new SearchFilterOption(context.name(), context.name()))
                .collect(ImmutableList.toImmutableList());
        // The list is immutable but its options are not, so the selection is set on the elements
        // in place. The option whose id equals the given context's name is marked; the rest stay
        // unselected.
        options.stream()
                .filter(option -> option.getId().equals(searchContext.name()))
                .forEach(option -> option.setSelected(true));
        return new SearchFilter(CONTEXT_FILTER_ID, false, options);
    }

    @CheckForNull
    @Override
    public FilterType getFilterTypeOf(final SearchAuthorizationCheckContext searchAuthorizationCheckContext,
            final Iterable<SelectedSearchFilterOptions> selectedSearchFilterOptions) {
        // Only the first value of the first non-empty TYPE selection counts; with no such
        // selection the result is null.
        final String typeName = firstSelected(selectedSearchFilterOptions, TYPE_FILTER_ID);
        return typeName == null ? null : FilterTypes.valueOf(typeName);
    }

    @Nonnull
    @Override
    public ImmutableSet<SubFilter> getSubfilterOf(final Iterable<SelectedSearchFilterOptions> selectedSearchFilterOptions,
            @Nullable final FilterType filterType, final AuthorizationContext authCtx) {
        final String dateName = firstSelected(selectedSearchFilterOptions, DATE_FILTER_ID);
        if (dateName == null) {
            return ImmutableSet.of();
        }
        // An unknown name yields an empty set instead of an exception, because Enums.getIfPresent
        // returns an absent Optional.
        final DateSubFilter dateSubFilter = Enums.getIfPresent(DateSubFilter.class, dateName).orNull();
        return dateSubFilter == null ? ImmutableSet.of() : ImmutableSet.of(dateSubFilter);
    }

    @Override
    public void addOptionsAndCountToSearchFilters(final SearchResult<FederatedSearchResultEntry> result,
            final ImmutableMap<String, SearchFilter> filters, final SearchFilter contextFilter,
            final SearchParameters parameters) {
        // A filter missing from the map is skipped, so maps without TYPE or DATE are accepted.
        final SearchFilter typeFilter = filters.get(TYPE_FILTER_ID);
        if (typeFilter != null) {
            // Each option's count becomes the number of STANDARD entries in that type's multiset;
            // for example, three STANDARD entries and one of another kind give 3. Types without an
            // option, such as ALL, are skipped through the empty Optional. Options whose type has
            // no entry in the counts keep their earlier count.
            for (final Map.Entry<FilterType, ImmutableMultiset<FilterTypeCountType>> count : result.getFilterCount().entrySet()) {
                typeFilter.getOption(count.getKey().getName())
                        .ifPresent(option -> option.setCount((long) count.getValue().count(FilterTypeCountType.STANDARD)));
            }
            // Type and date selections are only set, never cleared, so this step relies on freshly
            // built definitions.
            final FilterType selectedType = parameters.getFilterType();
            if (selectedType != null) {
                typeFilter.getOption(selectedType.getName()).ifPresent(option -> option.setSelected(true));
            }
        }
        final SearchFilter dateFilter = filters.get(DATE_FILTER_ID);
        final DateSubFilter dateSubFilter = parameters.getDateSubfilter();
        if (dateFilter != null && dateSubFilter != null) {
            dateFilter.getOption(dateSubFilter.name()).ifPresent(option -> option.setSelected(true));
        }
        // Unlike TYPE and DATE, every context option is overwritten, so at most the option
        // matching getSearchContextOrEntirePlatform ends up selected.
        contextFilter.getOptions().forEach(option ->
                option.setSelected(option.getId().equals(parameters.getSearchContextOrEntirePlatform().name())));
    }

    @Nonnull
    @Override
    public ImmutableList<String> getAvailableSortTypes(final SearchParameters searchParameters) {
        // Keeps SortType declaration order. RELEVANCE is offered only when the parameters have
        // search text; all other sort types are always offered.
        return Arrays.stream(SortType.values())
                .filter(sortType -> searchParameters.hasText() || sortType != SortType.RELEVANCE)
                .map(SortType::name)
                .collect(ImmutableList.toImmutableList());
    }

    @Nonnull
    @Override
    public ImmutableList<SelectedSearchFilterOptions> getSelectedSearchFilterOptions(final SearchParameters searchParameters,
            final AuthorizationContext authCtx) {
        // Builds the selections in the shape that firstSelected reads, with a single name per
        // entry.
        final ImmutableList.Builder<SelectedSearchFilterOptions> selected = ImmutableList.builder();
        final FilterType filterType = searchParameters.getFilterType();
        if (filterType != null && !StaticFilterType.ALL.equals(filterType)) {
            selected.add(new SelectedSearchFilterOptions(TYPE_FILTER_ID, ImmutableList.of(filterType.getName())));
        }
        final DateSubFilter dateSubFilter = searchParameters.getDateSubfilter();
        if (dateSubFilter != null) {
            selected.add(new SelectedSearchFilterOptions(DATE_FILTER_ID, ImmutableList.of(dateSubFilter.name())));
        }
        // CONTEXT is always added, so the result is never empty.
        selected.add(new SelectedSearchFilterOptions(CONTEXT_FILTER_ID,
                ImmutableList.of(searchParameters.getSearchContextOrEntirePlatform().name())));
        return selected.build();
    }

    /**
     * Searching the options of a filter works for the facet filters; for the others the default
     * facets are counted.
     */
    @Nonnull
    @Override
    public SearchFacetParameters getSearchFacetParameters(@Nullable final SearchFilterOptionRequest searchFacetRequest,
            final ImmutableMap<String, SearchFilter> filters) {
        // When no option search is requested, the default facets are counted.
        if (searchFacetRequest == null) {
            return StaticSearchFacetParameters.DEFAULT_FACETS;
        }
        // The filter id must equal a StaticSearchFacet constant name exactly; any other id falls
        // back to the default facets instead of failing.
        final StaticSearchFacet facet = Enums.getIfPresent(StaticSearchFacet.class, searchFacetRequest.getFilterId()).orNull();
        if (facet == null) {
            return StaticSearchFacetParameters.DEFAULT_FACETS;
        }
        return new SearchFacetContainsParameters(facet, searchFacetRequest.getContainsString());
    }

    /**
     * Scans in order and returns the first option of the first entry with this id that has any
     * options. Entries with an empty option list are skipped, so a later entry with the same id
     * can still supply the value. Returns null when nothing matches or the iterable is empty.
     */
    @CheckForNull
    private static String firstSelected(final Iterable<SelectedSearchFilterOptions> selectedOptions, final String filterId) {
        for (final SelectedSearchFilterOptions selected : selectedOptions) {
            if (filterId.equals(selected.getId()) && !selected.getSelectedOptions().isEmpty()) {
                return selected.getSelectedOptions().get(0);
            }
        }
        return null;
    }
}
