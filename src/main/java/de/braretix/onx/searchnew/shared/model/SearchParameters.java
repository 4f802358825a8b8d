/*
 * Immutable value object holding one search request: query text, filter, scope (context, context
 * id and entity hierarchy), sort order, subfilters, provider, facet parameters, history token and
 * navigator flags. The shorter constructors all pass through to the twelve-argument one, which
 * copies the collections and fills in defaults. Every with... method builds a new instance through
 * that same constructor with one field changed, so those defaults are applied again on each copy.
 * Static helpers derive a default sort type from the text, filter and date subfilter, and then
 * default subfilters from that sort type and filter; withFallbacks and
 * withDefaultSortTypeAndSubfilter run them in that order.
 */
package de.braretix.onx.searchnew.shared.model;

import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.ChildEntityTeaserSortType;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemType;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class SearchParameters implements Serializable {
    private static final long serialVersionUID = 1L;

    private String _searchString;
    private FilterType _filter;
    private SearchContext _context;
    private GlobalId _contextId;
    /**
     * Ancestor entity ids of the context. The full constructor stores an immutable copy, or an
     * empty list when null is passed, so later changes to the caller's list do not reach this
     * field.
     */
    private ImmutableList<EntityId> _contextHierarchy;
    private SortType _sortType;
    /**
     * Active subfilters, held as an immutable copy. A null argument becomes the empty set, and
     * equal elements are kept only once because this is a set.
     */
    private ImmutableSet<SubFilter> _subfilter;
    /**
     * The full constructor replaces null with SearchProviderId.JUCO_ID, which is the value
     * hasDefaultSearchProvider tests for.
     */
    private SearchProviderId _searchProviderId;
    /**
     * Neither isEqualTo nor toString reads this field, so two instances that differ only in their
     * token compare equal in isEqualTo.
     */
    private HistoryToken _token;
    private SearchFacetParameters _searchFacets;
    /**
     * The constructors without these two parameters set false here and leave
     * _navigatorRootEntityType null.
     */
    private boolean _isNavigatorSearch;
    private EntityType _navigatorRootEntityType;
    
    @Deprecated
    public SearchParameters() {
    }
    
    /**
     * Passes isNavigatorSearch false and no navigator root type; the next constructor then picks
     * HistoryToken.SEARCH_TEXT as the token.
     */
    public SearchParameters(@Nullable final String searchString,
                            @Nullable final FilterType filter,
                            @Nullable final SearchContext context,
                            @Nullable final GlobalId contextId,
                            @Nullable final List<EntityId> contextHierarchy,
                            @Nullable final SortType sortType,
                            @Nullable final Set<? extends SubFilter> subfilter,
                            @Nullable final SearchProviderId searchProvider,
                            final SearchFacetParameters searchFacets) {
        this(searchString, filter, context, contextId, contextHierarchy, sortType, subfilter, searchProvider, searchFacets, false, null);
    }


    /**
     * Same as the full constructor, except that the history token is fixed to
     * HistoryToken.SEARCH_TEXT.
     */
    public SearchParameters(@Nullable final String searchString, @Nullable final FilterType filter, @Nullable final SearchContext context, @Nullable final GlobalId contextId,
            @Nullable final List<EntityId> contextHierarchy, @Nullable final SortType sortType, @Nullable final Set<? extends SubFilter> subfilter,
            @Nullable final SearchProviderId searchProvider, final SearchFacetParameters searchFacets, boolean isNavigatorSearch, @Nullable EntityType navigatorRootEntityType) {
        this(searchString, filter, context, contextId, contextHierarchy, sortType, subfilter, searchProvider, searchFacets, HistoryToken.SEARCH_TEXT, isNavigatorSearch,
                navigatorRootEntityType);
    }

    /**
     * Keeps the given token as passed, even when it is null, and turns navigator search off.
     */
    public SearchParameters(@Nullable final String searchString,
                            @Nullable final FilterType filter,
                            @Nullable final SearchContext context,
                            @Nullable final GlobalId contextId,
                            @Nullable final List<EntityId> contextHierarchy,
                            @Nullable final SortType sortType,
                            @Nullable final Set<? extends SubFilter> subfilter,
                            @Nullable final SearchProviderId searchProvider,
                            final SearchFacetParameters searchFacets,
                            @Nullable HistoryToken historyToken) {
        this(searchString, filter, context, contextId, contextHierarchy, sortType, subfilter, searchProvider, searchFacets, historyToken, false, null);
    }
    
    /**
     * Every other constructor and every with... method ends here. It is the only place defaults
     * are applied: a null hierarchy or null subfilters become empty immutable collections, and a
     * null provider becomes JUCO_ID. The other arguments, including searchFacets and the token,
     * are stored exactly as given.
     */
    public SearchParameters(@Nullable final String searchString, @Nullable final FilterType filter, @Nullable final SearchContext context, @Nullable final GlobalId contextId,
            @Nullable final List<EntityId> contextHierarchy, @Nullable final SortType sortType, @Nullable final Set<? extends SubFilter> subfilter,
            @Nullable final SearchProviderId searchProvider, final SearchFacetParameters searchFacets, @Nullable HistoryToken historyToken, boolean isNavigatorSearch,
            @Nullable EntityType navigatorRootEntityType) {
        _token = historyToken;
        _searchString = searchString;
        _filter = filter;
        _context = context;
        _contextId = contextId;
        _contextHierarchy = contextHierarchy != null ? ImmutableList.copyOf(contextHierarchy) : ImmutableList.<EntityId> of();
        _sortType = sortType;
        _subfilter = subfilter != null ? ImmutableSet.copyOf(subfilter) : ImmutableSet.<SubFilter> of();
        _searchProviderId = searchProvider != null ? searchProvider : SearchProviderId.JUCO_ID;
        _searchFacets = searchFacets;
        _isNavigatorSearch = isNavigatorSearch;
        _navigatorRootEntityType = navigatorRootEntityType;
    }
    
    @CheckForNull
    public String getText() {
        return _searchString;
    }
    
    public boolean hasText() {
        return ClientStringUtil.hasText(_searchString);
    }
    
    @Nonnull
    public ImmutableSet<SubFilter> getSubfilter() {
        return _subfilter;
    }
    
    /**
     * False only when the filter is null or ALL and the subfilter set is empty. A filter of ALL
     * with no subfilters therefore counts as unfiltered.
     */
    public boolean hasFilterOrSubFilter() {
        return hasFilter() || hasSubFilter();
    }

    /**
     * True if a filter other than ALL is set.
     */
    public boolean hasFilter() {
        return _filter != null && StaticFilterType.ALL != _filter;
    }

    /**
     * True if any filter, including ALL, is set.
     */
    public boolean hasNonnullFilter() {
        return _filter != null;
    }
    
    private boolean hasSubFilter() {
        return !CollectionUtil.isEmpty(_subfilter);
    }
    
    @Nonnull
    public HistoryToken getToken() {
        return _token;
    }

    /**
     * The null test only matters for instances made by the deprecated constructor, since the full
     * constructor never stores a null provider.
     */
    public boolean hasDefaultSearchProvider() {
        return _searchProviderId == null || _searchProviderId.equals(SearchProviderId.JUCO_ID);
    }

    @CheckForNull
    public DateSubFilter getDateSubfilter() {
        return SubFilterSelector.skipAll().selectDateSubFilter().first(_subfilter, null);
    }

    @CheckForNull
    public DocumentFileTypeSubFilter getDocumentFileTypeSubFilter() {
        return SubFilterSelector.skipAll().selectDocumentFileTypeSubFilter().first(_subfilter, null);
    }

    @CheckForNull
    public PersonRoleSubFilter getPersonRoleSubfilter() {
        return SubFilterSelector.skipAll().selectPersonRoleSubFilter().first(_subfilter, null);
    }

    @CheckForNull
    public ModificationDateSubFilter getModificationDateSubfilter() {
        return SubFilterSelector.skipAll().selectModificationDateSubFilter().first(_subfilter, null);
    }

    @CheckForNull
    public EntityDynamicAttributeSubFilter getEntityDynamicAttributeSubFilter(DynamicAttributeId id) {
        // The selector is narrowed by the given attribute id, so each dynamic attribute is looked
        // up separately.
        return SubFilterSelector.skipAll().selectEntityDynamicAttributeSubFilter(id).first(_subfilter, null);
    }

    @CheckForNull
    public ProfileAttributeSubFilter getProfileAttributeSubFilter(String name) {
        // The selector is narrowed by the given attribute name, so each profile attribute is
        // looked up separately.
        return SubFilterSelector.skipAll().selectProfileAttributeSubFilter(name).first(_subfilter, null);
    }

    @CheckForNull
    public ArchiveSubFilter getArchiveSubfilter() {
        return SubFilterSelector.skipAll().selectArchiveSubFilter().first(_subfilter, null);
    }
    
    @CheckForNull
    public BlockSubFilter getBlockedSubfilter() {
        return SubFilterSelector.skipAll().selectBlockedSubFilter().first(_subfilter, null);
    }

    @CheckForNull
    public EntityStatusSubFilter getEntityStatusSubfilter() {
        return SubFilterSelector.skipAll().selectEntityStatusSubFilter().first(_subfilter, null);
    }

    @CheckForNull
    public TagSubFilter getTagSubfilter() {
        return SubFilterSelector.skipAll().selectTagSubFilter().first(_subfilter, null);
    }

    @CheckForNull
    public FilterType getFilterType() {
        return _filter;
    }

    /**
     * A null filter reads as StaticFilterType.ALL here. This matches hasFilter(), which also
     * treats null and ALL alike as no filter.
     */
    @Nonnull
    public FilterType getFilterTypeOrAll() {
        return _filter != null ? _filter : StaticFilterType.ALL;
    }

    @CheckForNull
    public Type getFilterTypeType() {
        final FilterType ft = _filter;
        return ft != null ? ft.getType() : null;
    }

    @CheckForNull
    public SearchContext getSearchContext() {
        return _context;
    }

    @Nonnull
    public SearchContext getSearchContextOrEntirePlatform() {
        // A null context reads as ENTIRE_PLATFORM here; withDefaultSearchContext relies on this
        // before it tests for my-content contexts.
        return _context != null ? _context : SearchContext.ENTIRE_PLATFORM;
    }

    @CheckForNull
    public SortType getSortType() {
        return _sortType;
    }

    @CheckForNull
    public GlobalId getContextId() {
        return _contextId;
    }

    @CheckForNull
    public EntityId getContextEntityId() {
        // Narrows the generic context id by its ItemType. An ENTITY id is cast and returned; any
        // other id, including a PROFILE id, gives null. getContextProfileId below is the mirror
        // case.
        return _contextId != null && _contextId.getType() == ItemType.ENTITY ? (EntityId)_contextId : null;
    }

    @CheckForNull
    public ProfileId getContextProfileId() {
        return _contextId != null && _contextId.getType() == ItemType.PROFILE ? (ProfileId)_contextId : null;
    }

    @CheckReturnValue
    public boolean hasSameContextIdAs(@Nullable final SearchParameters other) {
        // A null other counts as having no context id, so it matches only when this instance has
        // no context id either.
        return other == null ? _contextId == null : Objects.equal(_contextId, other.getContextId());
    }
    
    @Nonnull
    public ImmutableList<EntityId> getContextHierarchy() {
        return _contextHierarchy;
    }
    
    @Nonnull 
    @CheckReturnValue
    public SearchParameters withText(@Nullable final String text) {
        // Returns a copy with the text replaced and every other field carried over. This instance
        // is unchanged, which is why the result must be used.
        return new SearchParameters(text, _filter, _context, _contextId, _contextHierarchy, _sortType, _subfilter, _searchProviderId, _searchFacets, _token, _isNavigatorSearch,
                _navigatorRootEntityType);
    }
    
    @Nonnull 
    @CheckReturnValue
    public SearchParameters withSearchProvider(@Nullable final SearchProviderId searchProviderId) {
        // Passing null here does not clear the provider, because the constructor turns it into
        // JUCO_ID. For example, withSearchProvider((SearchProviderId)
        // null).hasDefaultSearchProvider() is true.
        return new SearchParameters(_searchString, _filter, _context, _contextId, _contextHierarchy, _sortType, _subfilter, searchProviderId, _searchFacets, _token,
                _isNavigatorSearch, _navigatorRootEntityType);
    }

    @Nonnull 
    @CheckReturnValue
    public SearchParameters withSearchProvider(@Nullable final SearchProvider searchProvider) {
        // A null provider object maps to a null id, and so to the default provider as described
        // above.
        return withSearchProvider(searchProvider != null ? searchProvider.getId() : null);
    }

    @Nonnull
    @CheckReturnValue
    public SearchParameters withFilter(@Nullable final FilterType filter) {
        return new SearchParameters(_searchString, filter, _context, _contextId, _contextHierarchy, _sortType, _subfilter, _searchProviderId, _searchFacets, _token, _isNavigatorSearch, _navigatorRootEntityType);
    }

    public boolean hasFilter(@Nullable final FilterType filter) {
        // Exact equality, unlike hasFilter(). When no filter is set, hasFilter(null) is true and
        // hasFilter(StaticFilterType.ALL) is false, although the no-argument hasFilter() treats
        // both cases the same.
        return Objects.equal(_filter, filter);
    }

    public boolean hasSameFilterAs(@Nullable final SearchParameters other) {
        // A null other is compared as if its filter were null.
        return hasFilter(other != null ? other.getFilterType() : null);
    }
    
    @Nonnull 
    @CheckReturnValue
    public SearchContextModel synthesizeContextModel() {
        // Builds the model the same way getSearchContextModel does. A null context is passed
        // through as is and is not replaced by ENTIRE_PLATFORM.
        return SearchContextModel.create(_context, _contextId);
    }

    @Nonnull 
    @CheckReturnValue
    public SearchParameters withSearchContext(@Nullable final SearchContext context) {
        return new SearchParameters(_searchString, _filter, context, _contextId, _contextHierarchy, _sortType, _subfilter, _searchProviderId, _searchFacets, _token, _isNavigatorSearch,
                _navigatorRootEntityType);
    }
    
    @Nonnull
    @CheckReturnValue
    public SearchParameters withEntityId(@Nullable final EntityId entityId) {
        // Replaces the context id with the given entity id, and null clears it. The hierarchy is
        // left as it is; withContextHierarchy sets that separately.
        return new SearchParameters(_searchString, _filter, _context, entityId, _contextHierarchy, _sortType, _subfilter, _searchProviderId, _searchFacets, _token, _isNavigatorSearch,
                _navigatorRootEntityType);
    }
    
    @Nonnull
    @CheckReturnValue
    public SearchParameters withContextHierarchy(@Nullable final List<EntityId> contextHierarchy) {
        final ImmutableList<EntityId> newContextHierarchy = contextHierarchy != null ? ImmutableList.copyOf(contextHierarchy) : ImmutableList.<EntityId> of();
        return new SearchParameters(_searchString, _filter, _context, _contextId, newContextHierarchy, _sortType, _subfilter, _searchProviderId, _searchFacets, _token, _isNavigatorSearch,
                _navigatorRootEntityType);
    }

    @Nonnull
    @CheckReturnValue
    public SearchParameters withSortType(@Nullable final SortType sortType) {
        return new SearchParameters(_searchString, _filter, _context, _contextId, _contextHierarchy, sortType, _subfilter, _searchProviderId, _searchFacets, _token, _isNavigatorSearch,
                _navigatorRootEntityType);
    }

    @Nonnull
    @CheckReturnValue
    public SearchParameters withoutSortType() {
        return withSortType(null);
    }
    
    @Nonnull
    @CheckReturnValue
    public SearchParameters withSubfilters(@Nullable final Set<? extends SubFilter> subfilter) {
        return new SearchParameters(_searchString, _filter, _context, _contextId, _contextHierarchy, _sortType, subfilter, _searchProviderId, _searchFacets, _token, _isNavigatorSearch,
                _navigatorRootEntityType);
    }

    @Nonnull
    @CheckReturnValue
    public SearchParameters withAdditionalSubfilter(final SubFilter subfilter) {
        // Appends to the current set and rebuilds an immutable set, so an element equal to one
        // already present is not added twice: adding DateSubFilter.PAST to {PAST} leaves {PAST}.
        // No existing subfilter of the same kind is removed, so adding FUTURE to {PAST} yields
        // {PAST, FUTURE}.
        final ImmutableSet<? extends SubFilter> allSubfilters = FluentIterable.from(_subfilter).append(subfilter).toSet();
        return new SearchParameters(_searchString, _filter, _context, _contextId, _contextHierarchy, _sortType, allSubfilters, _searchProviderId, _searchFacets, _token, _isNavigatorSearch,
                _navigatorRootEntityType);
    }

    @Nonnull
    @CheckReturnValue
    public SearchParameters withAdditionalSubfilters(final Set<? extends SubFilter> subfilter) {
        // Same merge as withAdditionalSubfilter, applied to a whole set at once.
        final ImmutableSet<? extends SubFilter> allSubfilters = FluentIterable.from(_subfilter).append(subfilter).toSet();
        return new SearchParameters(_searchString, _filter, _context, _contextId, _contextHierarchy, _sortType, allSubfilters, _searchProviderId, _searchFacets, _token, _isNavigatorSearch,
                _navigatorRootEntityType);
    }

    @Nonnull
    @CheckReturnValue
    public SearchParameters withoutSubfilters() {
        // The null passed here becomes the empty set in the constructor.
        return new SearchParameters(_searchString, _filter, _context, _contextId, _contextHierarchy, _sortType, null, _searchProviderId, _searchFacets, _token, _isNavigatorSearch,
                _navigatorRootEntityType);
    }

    @Nonnull 
    @CheckReturnValue
    public SearchParameters withFallbacks(SearchConfigurationProvider config, SearchParameters defaultParameters) {
        // Each field falls back on its own: a value set on this instance wins, and a null value
        // takes the one from defaultParameters, which may itself be null.
        final FilterType filter = _filter != null ? _filter : defaultParameters.getFilterType();
        final SearchContext searchContext = _context != null ? _context : defaultParameters.getSearchContext();

        // The sort type is resolved first because the default subfilters depend on it. Its default
        // is derived from the resolved filter, after the fallback filter is applied.
        final SortType sortType = _sortType != null ? _sortType : createDefaultSortType(config, _searchString, filter, getDateSubfilter());
        final ImmutableSet<? extends SubFilter> subfilter = _subfilter != null ? _subfilter : createDefaultSubFilter(config, sortType, filter);
        return new SearchParameters(_searchString, filter, searchContext, _contextId, _contextHierarchy, sortType, subfilter, _searchProviderId, _searchFacets, _token, _isNavigatorSearch,
                _navigatorRootEntityType);
    }
    
    
    @Nonnull 
    @CheckReturnValue
    public SearchParameters withDefaultSortTypeAndSubfilter(SearchConfigurationProvider config) {
        // Unlike withFallbacks, this replaces any existing sort type and subfilters based on the
        // current filter. The date subfilter that steers the sort choice is read from the
        // subfilters being replaced. Example: PAST stored, blank text and a duration filter give
        // TIME_DESCENDING, and the new set holds PAST plus the filter's own defaults.
        final SortType sortType = createDefaultSortType(config, _searchString, _filter, getDateSubfilter());
        return new SearchParameters(_searchString, _filter, _context, _contextId, _contextHierarchy, sortType, createDefaultSubFilter(config, sortType, _filter), _searchProviderId, _searchFacets,
                _token, _isNavigatorSearch, _navigatorRootEntityType);
    }
    
    
    @Nonnull 
    @CheckReturnValue
    public SearchParameters withDefaultSubfilter(SearchConfigurationProvider config) {
        // Keeps the current sort type, which may be null. A null or non-time sort adds no date
        // subfilter, so only the defaults derived from the filter are set.
        return new SearchParameters(_searchString, _filter, _context, _contextId, _contextHierarchy, _sortType, createDefaultSubFilter(config, _sortType, _filter), _searchProviderId, _searchFacets,
                _token, _isNavigatorSearch, _navigatorRootEntityType);
    }
    
    public SearchParameters withDefaultSearchContext() {
        // Reduces the context to one of two values. A context reporting isMyContentContext becomes
        // MY_CONTENT; anything else, including null, becomes ENTIRE_PLATFORM.
        return new SearchParameters(_searchString, _filter, getSearchContextOrEntirePlatform().isMyContentContext() ? SearchContext.MY_CONTENT : SearchContext.ENTIRE_PLATFORM, _contextId, _contextHierarchy, _sortType, _subfilter, _searchProviderId, _searchFacets, _token, _isNavigatorSearch, _navigatorRootEntityType);
    }

    
    @Nonnull
    @CheckReturnValue
    public SearchParameters withHistoryToken(HistoryToken token) {
        return new SearchParameters(_searchString, _filter, _context, _contextId, _contextHierarchy, _sortType, _subfilter, _searchProviderId, _searchFacets, token, _isNavigatorSearch, _navigatorRootEntityType);
    }
    
    @Nonnull
    @CheckReturnValue
    public SearchParameters withSearchFacetParameters(SearchFacetParameters searchFacets) {
        return new SearchParameters(_searchString, _filter, _context, _contextId, _contextHierarchy, _sortType, _subfilter, _searchProviderId, searchFacets, _token, _isNavigatorSearch,
                _navigatorRootEntityType);
    }

    public boolean isEqualTo(SearchParameters other) {
        // Compares field by field. SortType is an enum, as the switch statements show, so ==
        // matches equals for it; the context is also compared with ==. The history token is left
        // out. other must not be null, because its fields are read directly.
        return Objects.equal(_searchString, other._searchString) && Objects.equal(_filter, other._filter) && (_sortType == other._sortType) && Objects.equal(_contextId, other._contextId)
                && Objects.equal(_contextHierarchy, other._contextHierarchy) && _context == other._context && Objects.equal(_subfilter, other._subfilter)
                && Objects.equal(_searchProviderId, other._searchProviderId) && _searchFacets.equals(other._searchFacets) && _isNavigatorSearch == other._isNavigatorSearch
                && Objects.equal(_navigatorRootEntityType, other._navigatorRootEntityType);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("searchString", _searchString)
            .add("filter", _filter)
            .add("context", _context)
            .add("contextId", _contextId)
            .add("contextHierarchy", _contextHierarchy)
            .add("sortType", _sortType)
            .add("subfilter", _subfilter)
            .add("searchProvider", _searchProviderId)
            .add("searchFacets", _searchFacets)
            .add("isNavigatorSearch", _isNavigatorSearch)
            .add("navigatorRootEntityType", _navigatorRootEntityType)
            .toString();
    }

    @Nonnull
    public static SortType createDefaultSortType(SearchConfigurationProvider config, @Nullable String searchString, final FilterTypeSearchFacet searchFacet,
            @Nullable final DateSubFilter dateSubfilter) {
        // An entity facet carries a count type that can fix the order by itself. Any other facet
        // goes straight to the rule based on text and filter.
        return searchFacet instanceof EntityFilterTypeSearchFacet
                ? createDefaultSortType(config, searchString, ((EntityFilterTypeSearchFacet) searchFacet).getCountType(), searchFacet.getFilterType(), dateSubfilter)
                : createDefaultSortType(config, searchString, searchFacet.getFilterType(), dateSubfilter);
    }

    @Nonnull
    private static SortType createDefaultSortType(SearchConfigurationProvider config, @Nullable String searchString, final FilterTypeCountType countType,
            @Nullable final FilterType filterType, @Nullable final DateSubFilter dateSubfilter) {
        // A FUTURE count gives TIME_ASCENDING and a PAST count gives TIME_DESCENDING, whatever the
        // text. STANDARD and any other value fall through to the rule based on text and filter.
        switch (countType) {
            case FUTURE:
                return SortType.TIME_ASCENDING;
            case PAST:
                return SortType.TIME_DESCENDING;
            case STANDARD:
            default:
                return createDefaultSortType(config, searchString, filterType, dateSubfilter);
        }
    }

    @Nonnull
    public static SortType createDefaultSortType(final SearchConfigurationProvider config, @Nullable final String searchString, @Nullable final FilterType filterType, @Nullable final DateSubFilter dateSubfilter) {
        // Decision order: non-blank text gives RELEVANCE; blank text with a duration filter gives
        // a time order; anything else gives ALPHABETICAL. Example: the text "invoice" gives
        // RELEVANCE even with a duration filter.
        if (StringUtil.isBlank(searchString)) {
            if (hasDurationTimeActivated(config, filterType)) {
                // Any date subfilter other than FUTURE sorts newest first. No date subfilter, or
                // FUTURE, sorts ascending. So PAST gives TIME_DESCENDING, while null gives
                // TIME_ASCENDING.
                if (dateSubfilter != null && !dateSubfilter.equals(DateSubFilter.FUTURE)) {
                    return SortType.TIME_DESCENDING;
                } else {
                    return SortType.TIME_ASCENDING;
                }
            } else {
                return SortType.ALPHABETICAL;
            }
        } else {
            return SortType.RELEVANCE;
        }
    }

    private static boolean hasDurationTimeActivated(SearchConfigurationProvider config, final @Nullable FilterType filterType) {
        // Only an EntityFilterType can turn duration time on; any other filter, and null, gives
        // false. For an entity filter the config is asked per entity type, and any option other
        // than OFF counts as on.
        if (filterType instanceof EntityFilterType) {
            final EntityType entityType = ((EntityFilterType) filterType).getType();
            return config.getDurationTimeOption(entityType) != EntityDurationTimeOption.OFF;
        } else {
            return false;
        }
    }

    @Nonnull
    public static ImmutableSet<SubFilter> createDefaultSubFilter(SearchConfigurationProvider config, final @Nullable SortType sortType, final @Nullable FilterType filter) {
        final ImmutableSet.Builder<SubFilter> defaultSubfilter = ImmutableSet.builder();
        // A time-ordered sort adds the matching date subfilter: TIME_ASCENDING adds FUTURE and
        // TIME_DESCENDING adds PAST. Any other sort type, or null, adds none.
        if (sortType == SortType.TIME_ASCENDING) {
            defaultSubfilter.add(DateSubFilter.FUTURE);
        } else if (sortType == SortType.TIME_DESCENDING) {
            defaultSubfilter.add(DateSubFilter.PAST);
        }
        if (filter != null) {
            // Defaults specific to the filter come from visiting it with
            // SubfilterForFilterTypeVisitor. The builder yields a set, so a date subfilter
            // returned again by the visitor appears only once.
            defaultSubfilter.addAll(filter.accept(new SubfilterForFilterTypeVisitor(config)));
        }

        // Never null. The set is empty when the sort type is not time-based and the filter is
        // null.
        return defaultSubfilter.build();
    }

    public boolean isSortTypeSupported(SearchConfigurationProvider config, final @Nullable SortType sortType) {
        return isSortTypeSupported(config, _filter, sortType);
    }

    public static boolean isSortTypeSupported(SearchConfigurationProvider config, final @Nullable FilterType selectedFilter, final @Nullable SortType sortType) {
        // A null sort type means no preference, and it is accepted.
        if (sortType == null) {
            return true;
        }
        switch (sortType) {
            case TIME_ASCENDING:
            case TIME_DESCENDING:
                // Time orders need duration time on for the selected filter. This is the same test
                // the text-and-filter default uses, so a time sort chosen by that rule passes here
                // as well.
                return hasDurationTimeActivated(config, selectedFilter);
            case ACTIVITY:
            case ALPHABETICAL:
            case RELEVANCE:
            case PUBLICATION_DATE:
                return true;
            case EXPIRATION_DATE:
                // Maps the filter to an entity type through FilterTypes.TO_ENTITY_TYPE and lets
                // the config decide whether that type can be sorted by expiration date.
                return config.isSortableByExpirationDate(FilterTypes.TO_ENTITY_TYPE.apply(selectedFilter));
            default:
                // Sort types not listed above are accepted.
                return true;
        }
    }

    public boolean hasDurationTimeActivatedFilter(SearchConfigurationProvider config) {
        return hasDurationTimeActivated(config, getFilterType());
    }

    @ParametersAreNonnullByDefault
    public interface SearchParametersChangedListener {
        /**
         * Receives the new parameters each time a search is changed.
         */
        void onSearchParametersChanged(SearchParameters searchParameters);
    }

    @CheckReturnValue
    @Nonnull
    public SearchParameters withChildEntityTeaserSortType(final ChildEntityTeaserSortType childEntityTeaserSortOrder) {
        // Maps the child teaser order to a sort type. Any value other than the two listed cases
        // clears the sort type, which leaves it to the default helpers.
        switch (childEntityTeaserSortOrder) {
            case SORT_BY_ACTIVITY:
                return withSortType(SortType.ACTIVITY);
            case SORT_BY_PUBLICATION_DATE:
                return withSortType(SortType.PUBLICATION_DATE);
            default:
                return withSortType(null);
        }
    }

    @Nonnull
    public SearchProviderId getSearchProvider() {
        // Never null for instances built by the full constructor, because of the JUCO_ID
        // substitution.
        return _searchProviderId;
    }

    @Nonnull
    public SearchContextModel getSearchContextModel() {
        return SearchContextModel.create(_context, _contextId);
    }

    public boolean hasSameQueryAs(SearchParameters searchParameters) {
        // Compares only the text, so two null texts match.
        return Objects.equal(getText(), searchParameters.getText());
    }

    @Nonnull
    public SearchFacetParameters getSearchFacets() {
        return _searchFacets;
    }

    public boolean isNavigatorSearch() {
        return _isNavigatorSearch;
    }

    @Nonnull
    @CheckReturnValue
    public SearchParameters isNavigatorSearch(boolean isNavigatorSearch) {
        return new SearchParameters(_searchString, _filter, _context, _contextId, _contextHierarchy, _sortType, _subfilter, _searchProviderId, _searchFacets, _token, isNavigatorSearch,
                _navigatorRootEntityType);
    }

    @CheckForNull
    public EntityType getNavigatorRootEntityType() {
        return _navigatorRootEntityType;
    }

    @Nonnull
    @CheckReturnValue
    public SearchParameters withNavigatorRootEntityType(EntityType navigatorRootEntityType) {
        // The root type is stored as given, with no default applied.
        return new SearchParameters(_searchString, _filter, _context, _contextId, _contextHierarchy, _sortType, _subfilter, _searchProviderId, _searchFacets, _token, _isNavigatorSearch,
                navigatorRootEntityType);
    }

}
