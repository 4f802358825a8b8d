/*
 * Carries a search as the page sends it, with each typed value held as its name string. The JSON
 * constructor accepts every field as absent: only the option list is replaced by an empty list,
 * and the others may stay null. The second constructor converts typed values to those strings and
 * never sets an option search.
 */
package de.braretix.app.search.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;
import de.braretix.onx.searchnew.shared.model.SortType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A search as the search page sends it: the text, the chosen filter options, the sort type, the
 * context (with the id of the context item) and the search provider, all by name; and optionally
 * a filter whose options are to be searched.
 */
@ParametersAreNonnullByDefault
public class SearchRequest {

    private final String _searchString;
    private final ImmutableList<SelectedSearchFilterOptions> _searchFilterOptions;
    private final String _sortType;
    private final String _context;
    private final String _contextId;
    private final String _searchProvider;
    private final SearchFilterOptionRequest _searchForOptions;

    @JsonCreator
    public SearchRequest(@Nullable @JsonProperty("searchString") final String searchString,
                         @Nullable @JsonProperty("searchFilterOptions") final ImmutableList<SelectedSearchFilterOptions> searchFilterOptions,
                         @Nullable @JsonProperty("sortType") final String sortType,
                         @Nullable @JsonProperty("context") final String context,
                         @Nullable @JsonProperty("contextId") final String contextId,
                         @Nullable @JsonProperty("searchProvider") final String searchProvider,
                         @Nullable @JsonProperty("searchForOptions") final SearchFilterOptionRequest searchForOptions) {
        _searchString = searchString;
        // A missing list becomes an empty one, which is why getSearchFilterOptions can promise a
        // non-null result while the other getters may return null.
        _searchFilterOptions = searchFilterOptions != null ? searchFilterOptions : ImmutableList.of();
        _sortType = sortType;
        _context = context;
        _contextId = contextId;
        _searchProvider = searchProvider;
        _searchForOptions = searchForOptions;
    }

    public SearchRequest(@Nullable final String searchString,
                         final ImmutableList<SelectedSearchFilterOptions> searchFilterOptions,
                         @Nullable final SortType sortType,
                         final SearchContext context,
                         @Nullable final GlobalId contextId,
                         @Nullable final SearchProviderId searchProvider) {
        // Converts each typed value to its string form and keeps null as null. Sort type and
        // context use the enum name, the context id uses toString and the provider uses getId. The
        // context is required here, because its name is taken without a null check.
        // searchForOptions is always null, so requests built this way never ask for an option
        // search.
        this(searchString, searchFilterOptions, sortType != null ? sortType.name() : null, context.name(),
                contextId != null ? contextId.toString() : null, searchProvider != null ? searchProvider.getId() : null,
                null);
    }

    @CheckForNull
    public String getSearchString() {
        return _searchString;
    }

    @Nonnull
    public ImmutableList<SelectedSearchFilterOptions> getSearchFilterOptions() {
        return _searchFilterOptions;
    }

    @CheckForNull
    public String getSortType() {
        return _sortType;
    }

    @CheckForNull
    public String getContext() {
        return _context;
    }

    @CheckForNull
    public String getContextId() {
        return _contextId;
    }

    @CheckForNull
    public String getSearchProvider() {
        return _searchProvider;
    }

    /**
     * If this null value is passed on to getSearchFacetParameters, the result is the default
     * facets.
     */
    @CheckForNull
    public SearchFilterOptionRequest getSearchForOptions() {
        return _searchForOptions;
    }
}
