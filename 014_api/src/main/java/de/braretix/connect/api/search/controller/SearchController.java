/*
 * Serves the search API: a full search, a name suggestion lookup, a listing of configured filter
 * type names, and a reindex that needs admin rights. Search and suggest both turn the "type" and
 * "excludeType" arrays into FilterType sets through convertToFilterTypes and subtract the second
 * set from the first. They pass the result with a sort type, offset and count to SearchService.
 * Each raw result is then mapped through a converter factory into API teasers, and entries that
 * convert to null are dropped. Search also gathers person ids from conversation entries first, so
 * its teaser converter can resolve participants from one preloaded map.
 */
package de.braretix.connect.api.search.controller;

import com.google.common.base.Enums;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.connect.api.common.exception.IllegalArgumentApiException;
import de.braretix.connect.api.common.model.ResponseStatus;
import de.braretix.connect.api.message.converter.ParticipantConverterFactory;
import de.braretix.connect.api.message.model.Participant;
import de.braretix.connect.api.search.converter.SearchTeaserConverterFactory;
import de.braretix.connect.api.search.converter.SuggestTeaserConverterFactory;
import de.braretix.connect.api.search.model.SearchResult;
import de.braretix.connect.api.search.model.SearchTeaser;
import de.braretix.connect.api.search.model.SuggestResult;
import de.braretix.connect.api.search.model.SuggestTeaser;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.message.search.business.ChatSearchService;
import de.braretix.onx.searchnew.business.FilterConfiguration;
import de.braretix.onx.searchnew.business.SearchIndexService;
import de.braretix.onx.searchnew.business.SearchService;
import de.braretix.onx.searchnew.shared.model.ArchiveSubFilter;
import de.braretix.onx.searchnew.shared.model.ConversationSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SuggestModel;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Authorization;

import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller for performing and getting search related data.
 */
@Controller
@RequestMapping("${api.root}/v1/search")
@Api(tags = "Search")
@ParametersAreNonnullByDefault
public class SearchController {


    /**
     * Runs both search and suggest, and supplies the complete filter type list used by reindex.
     */
    @Autowired
    private SearchService _searchService;

    /**
     * Receives the full import of every filter type during reindex.
     */
    @Autowired
    private SearchIndexService _searchIndexService;

    /**
     * Supplies the ordered filter types that "ALL" expands to, and the list that filterTypes
     * returns.
     */
    @Autowired
    private FilterConfiguration _filterConfiguration;

    /**
     * Imported separately from the search index during reindex.
     */
    @Autowired
    private ChatSearchService _chatSearchService;

    /**
     * Builds the converter that turns suggest models into teasers, once per suggest call.
     */
    @Autowired
    private SuggestTeaserConverterFactory _suggestTeaserConverterFactory;

    /**
     * Builds the search teaser converter from a preloaded participant map, once per search call.
     */
    @Autowired
    private SearchTeaserConverterFactory _searchTeaserConverterFactory;

    /**
     * Resolves the person ids gathered from conversation results into participants with a single
     * call.
     */
    @Autowired
    private ParticipantConverterFactory _participantConverterFactory;

    /**
     * Searches for elements very similiarly to the global search function. This search function additionally allows
     * filtering by element types. If no types are passed all types will be searched.
     *
     * @param searchString    The string value the search is based on. Can be null.
     * @param types           The element types filtering the result.
     * @param excludeTypes    The element types that must not occure in the result
     * @param sortBy          The sort strategy used.
     * @param offset          The offset to start the count of results at, e.g. if paging is used.
     * @param count           The count of results that will at most be returned. The result count can be lower than
     *                        count of the total amount of results is not reached.
     * @param excludeArchived If <code>true</code> elements coming from archived containers etc. won't be listet in the results.
     * @param authContext     The auth context of the current user.
     * @return The search result. See {@link de.braretix.connect.api.search.model.SearchResult}. Is never null.
     */
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    @Nonnull
    @ApiOperation(value = "Searches elements by the given searchstring", authorizations = @Authorization(value = "oauth2"))
    public SearchResult search(
            @Nullable
            @RequestParam(value = "query", required = false)
            String searchString,
            @RequestParam(value = "type", required = false, defaultValue = "ALL")
            String[] types,
            @RequestParam(value = "excludeType", required = false)
            String[] excludeTypes,
            @RequestParam(value = "sortBy", required = false)
            @Nullable String sortBy,
            @RequestParam(value = "offset", required = false, defaultValue = "0")
            int offset,
            @RequestParam(value = "count", required = false, defaultValue = "10")
            int count,
            @RequestParam(value = "excludeArchived", required = false, defaultValue = "false")
            boolean excludeArchived,
            @AuthorizedContext
            AuthorizationContext authContext
    ) {

        // The default sort depends on whether a query was given; see getSortType.
        final SortType sortType = getSortType(sortBy, searchString);

        // When excludeArchived is true, the single NON_ARCHIVED sub filter is added; otherwise no
        // sub filter applies.
        final ImmutableList<SubFilter> subFilters = excludeArchived ? ImmutableList.of(ArchiveSubFilter.NON_ARCHIVED) : ImmutableList.of();

        // The effective filter set is the types minus the excluded types. For example, type=ALL
        // with excludeType=X searches every configured type except X. A missing excludeType
        // converts to an empty set, so nothing is removed. Facets are disabled, and the null goes
        // in the slot between the sort type and the sub filters.
        final de.braretix.onx.searchnew.shared.model.SearchResult<FederatedSearchResultEntry> searchResult = _searchService.search(
                searchString,
                ImmutableSet.copyOf(Sets.difference(convertToFilterTypes(types), convertToFilterTypes(excludeTypes))),
                sortType,
                null,
                subFilters, 
                StaticSearchFacetParameters.NO_FACETS,
                offset,
                count,
                authContext);

        // The response echoes the requested query, offset and count next to the service's total
        // hit count. The teaser list can be shorter than count, because null conversions are
        // filtered out.
        return new SearchResult(searchString, offset, count, searchResult.getNumberOfResults(), convertToSearchTeasers(searchResult.getResults(), authContext));
    }

    /**
     * Without an explicit sortBy, a null or empty query sorts by ACTIVITY and any other query by
     * RELEVANCE. For example, query="" gives ACTIVITY and query="foo" gives RELEVANCE. An explicit
     * value must equal a SortType constant name exactly, because Enums.getIfPresent is
     * case-sensitive. Otherwise an IllegalArgumentApiException rejects the request.
     */
    @Nonnull
    private SortType getSortType(@Nullable final String sortBy, @Nullable final String searchString) {
        if (Strings.isNullOrEmpty(sortBy)) {
            return Strings.isNullOrEmpty(searchString) ? SortType.ACTIVITY : SortType.RELEVANCE;
        } else {
            return Enums.getIfPresent(SortType.class, sortBy).toJavaUtil().orElseThrow(() -> new IllegalArgumentApiException("Sort type: '" + sortBy + "' is unknown!"));
        }
    }

    /**
     * An empty list returns at once, so no participant lookup is made. Otherwise participants for
     * all entries are loaded in one call and handed to the converter, which is applied to each
     * entry in order. Entries it maps to null are removed.
     */
    @Nonnull
    private ImmutableList<SearchTeaser> convertToSearchTeasers(final ImmutableList<FederatedSearchResultEntry> searchResultEntries, final AuthorizationCheckContextWithUserId authContext) {
        if (searchResultEntries.isEmpty()) {
            return ImmutableList.of();
        } else {
            final ImmutableMap<ProfileId, Participant> participantMap = loadParticipants(searchResultEntries, authContext);

            return FluentIterable
                    .from(searchResultEntries)
                    .transform(_searchTeaserConverterFactory.converter(participantMap))
                    .filter(Predicates.<SearchTeaser>notNull())
                    .toList();
        }
    }

    /**
     * Only conversation entries add ids, both their current and their deleted participants; other
     * entry kinds add nothing. The set builder collapses a person who appears in several
     * conversations into one id before the single lookup.
     */
    @Nonnull
    private ImmutableMap<ProfileId, Participant> loadParticipants(final ImmutableList<FederatedSearchResultEntry> searchResultEntries,
                                                                  final AuthorizationCheckContextWithUserId authContext) {
        final ImmutableSet.Builder<PersonId> participantIds = ImmutableSet.builder();

        for (final FederatedSearchResultEntry searchResultEntry : searchResultEntries) {
            if (searchResultEntry instanceof ConversationSearchResultBadgeModel) {
                final ConversationSearchResultBadgeModel conversationBadgeModel = (ConversationSearchResultBadgeModel) searchResultEntry;
                participantIds.addAll(conversationBadgeModel.getParticipants());
                participantIds.addAll(conversationBadgeModel.getDeletedParticipants());
            }
        }

        return _participantConverterFactory.loadParticipantsForPersonIds(participantIds.build(), authContext);
    }

    /**
     * Unlike search, the query defaults to an empty string, sortBy defaults to ACTIVITY whatever
     * the query is, and there is no archive filter. includePersonJabberPresence is only forwarded
     * to the teaser converter.
     */
    @RequestMapping(value = "/suggest", method = RequestMethod.GET)
    @ResponseBody
    @Nonnull
    @ApiOperation(value = "Suggests elements for name by the given searchstring", authorizations = @Authorization(value = "oauth2"))
    public SuggestResult suggest(
            @RequestParam(value = "query", required = false, defaultValue = "")
            String searchString,
            @RequestParam(value = "type", required = false, defaultValue = "ALL")
            String[] types,
            @RequestParam(value = "excludeType", required = false)
            String[] excludeTypes,
            @RequestParam(value = "sortBy", required = false, defaultValue = "ACTIVITY")
            String sortBy,
            @RequestParam(value = "includePersonJabberPresence", required = false, defaultValue = "false")
            boolean includePersonJabberPresence,
            @RequestParam(value = "offset", required = false, defaultValue = "0")
            int offset,
            @RequestParam(value = "count", required = false, defaultValue = "10")
            int count,
            @AuthorizedContext
            AuthorizationContext authContext) {

        // This is a case-sensitive lookup by constant name, and an unknown name gives an empty
        // Optional.
        final Optional<SortType> sort = Enums.getIfPresent(SortType.class, sortBy).toJavaUtil();


        // An unknown sort name is rejected before the service is called.
        if (!sort.isPresent()) {
            throw new IllegalArgumentApiException("Sort type: '" + sortBy + "' is unknown!");
        } else {
            // Uses the same include-minus-exclude filter set as search. Here the search string is
            // the first argument and the two nulls fill positional slots.
            final de.braretix.onx.searchnew.shared.model.SearchResult<SuggestModel<?, ?>> result = _searchService.suggest(searchString,
                                                                                                                              null,
                                                                                                                              ImmutableSet.copyOf(Sets.difference(convertToFilterTypes(types), convertToFilterTypes(excludeTypes))),
                                                                                                                              sort.get(),
                                                                                                                              null,
                                                                                                                              offset,
                                                                                                                              count,
                                                                                                                              authContext);
            return new SuggestResult(searchString, offset, count, result.getNumberOfResults(),
                    convertToSuggestTeasers(result.getResults(), includePersonJabberPresence, authContext));
        }

    }

    /**
     * A null array gives an empty set, which is what makes a missing excludeType remove nothing in
     * the set difference. Each name is resolved through FilterTypes.getByTypeName, and a name that
     * resolves to null throws. When ALL is met, every configured type except ALL itself is added
     * and the loop ends, so later names are never checked. For example, ["X","ALL","bogus"]
     * succeeds, while ["bogus","ALL"] throws on "bogus" first.
     */
    @Nonnull
    private ImmutableSet<FilterType> convertToFilterTypes(@Nullable final String[] filterTypes) {
        if (filterTypes == null) {
            // nothing given. Use default
            return ImmutableSet.of();
        } else {
            final ImmutableSet.Builder<FilterType> result = ImmutableSet.builder();

            filterTypeLoop:
            for (final String type : filterTypes) {
                final FilterType filterType = FilterTypes.getByTypeName(type);

                if (StaticFilterType.ALL.equals(filterType)) {
                    // ALL filter type is a "join" of all configured filterTypes. Add all filterTypes, except StaticFilterType.ALL itself.
                    result.addAll(Sets.filter(_filterConfiguration.getOrderedFilterTypes(), Predicates.not(Predicates.equalTo(StaticFilterType.ALL))));
                    // Ends the whole loop, so entries after ALL are neither added nor validated.
                    break filterTypeLoop;
                } else if (filterType != null) {
                    result.add(filterType);
                } else {
                    // Reached only when the name lookup returned null.
                    throw new IllegalArgumentApiException("Filter type: '" + type + "' is unknown!");
                }
            }

            return result.build();
        }
    }

    /**
     * A null or empty list returns an empty list without building a converter. Otherwise one
     * converter, carrying the presence flag and auth context, is applied to each model, and null
     * results are dropped.
     */
    @Nonnull
    private ImmutableList<SuggestTeaser> convertToSuggestTeasers(@Nullable final ImmutableList<SuggestModel<?, ?>> suggestModels,
                                                                 final boolean includePersonJabberPresence,
                                                                 final AuthorizationContext authContext) {
        if (CollectionUtil.isEmpty(suggestModels)) {
            return ImmutableList.of();
        } else {
            return FluentIterable
                    .from(suggestModels)
                    .transform(_suggestTeaserConverterFactory.converter(includePersonJabberPresence, authContext))
                    .filter(Predicates.<SuggestTeaser>notNull()).toList();
        }
    }

    /**
     * Returns the type name of each configured filter type, in the configured set's iteration
     * order.
     */
    @RequestMapping(value = "/filterTypes", method = RequestMethod.GET)
    @ResponseBody
    @Nonnull
    @ApiOperation(value = "Lists all available filter types required for the search.")
    public ImmutableList<String> filterTypes() {

        final ImmutableList.Builder<String> builder = ImmutableList.builder();

        final Set<FilterType> filterTypes = _filterConfiguration.getOrderedFilterTypes();

        for (final FilterType filterType : filterTypes) {
            builder.add(filterType.getType().name());
        }

        return builder.build();
    }

    /**
     * Triggers a (fullImport) index of all filterTypes and chatSearch, deleting the old indexes beforehand.
     *
     * @param authContext The authContext.
     * @return {@link ResponseStatus#SUCCESS}.
     */
    @RequestMapping(value = "/reindex", method = RequestMethod.POST)
    @ResponseBody()
    @Nonnull
    @ApiOperation(value = "Trigger a full search reindex. Current index is deleted first.", authorizations = @Authorization(value = "oauth2"))
    public ResponseStatus reindex(@AuthorizedContext
                                  final AuthorizationContext authContext) {
        // The admin check comes before both imports, so a failing check ends the request before
        // any index is rebuilt.
        authContext.check(StaticAction.ADMIN_SYSTEM_ADMINISTRATION);

        // The search index is imported first for every filter type the service reports, and the
        // chat search index is imported after it. The true flag goes with the documented
        // delete-first behaviour. SUCCESS is returned once both calls return.
        _searchIndexService.fullImport(_searchService.getAllFilterTypes(), true);
        _chatSearchService.fullImport(true);

        return ResponseStatus.SUCCESS;

    }
}
