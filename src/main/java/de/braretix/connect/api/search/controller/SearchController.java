/*
 * Serves search over HTTP through four endpoints: a full search, a name suggest lookup, a list of
 * the configured filter types, and an admin-only reindex. Search and suggest both turn their
 * "type" and "excludeType" arrays into filter-type sets, take the difference and resolve a sort
 * type. They pass these and the paging values to the search service, map each result through a
 * converter, drop nulls, and wrap the teasers with the query, offset, count and total. Search also
 * collects the participants of every conversation on the page first, so its teaser converter works
 * from one preloaded map. The search, suggest and reindex endpoints take the caller's
 * authorization context.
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

import de.braretix.api.connect.common.exception.IllegalArgumentApiException;
import de.braretix.api.connect.common.model.ResponseStatus;
import de.braretix.api.connect.message.model.Participant;
import de.braretix.connect.api.message.converter.ParticipantConverterFactory;
import de.braretix.connect.api.search.converter.SearchTeaserConverterFactory;
import de.braretix.connect.api.search.converter.SuggestTeaserConverterFactory;
import de.braretix.connect.api.search.model.SearchResult;
import de.braretix.connect.api.search.model.SearchTeaser;
import de.braretix.connect.api.search.model.SuggestResult;
import de.braretix.connect.api.search.model.SuggestTeaser;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.chat.business.ChatServiceInternalApiConnector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.util.CollectionUtil;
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

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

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

@Controller
@RequestMapping("${api.root}/v1/search")
@Tag(name = "Search")
@ParametersAreNonnullByDefault
public class SearchController
{
    @Autowired
    private SearchService _searchService;

    @Autowired
    private SearchIndexService _searchIndexService;

    @Autowired
    private FilterConfiguration _filterConfiguration;

    @Autowired
    private ChatServiceInternalApiConnector _chatServiceInternalApiConnector;

    @Autowired
    private SuggestTeaserConverterFactory _suggestTeaserConverterFactory;

    @Autowired
    private SearchTeaserConverterFactory _searchTeaserConverterFactory;

    @Autowired
    private ParticipantConverterFactory _participantConverterFactory;

    /**
     * An unknown sort or filter name raises IllegalArgumentApiException before the search service
     * is called. Exclusions win over inclusions: with type left at ALL and excludeType naming one
     * type, every other configured type is searched. Offset and count are forwarded unchanged and
     * echoed back in the result.
     */
    @RequestMapping( method = RequestMethod.GET )
    @ResponseBody
    @Nonnull
    @Operation( description = "Searches elements by the given searchstring" )
    public SearchResult search(
        @Nullable
        @RequestParam( value = "query", required = false )
        final String searchString,
        @RequestParam( value = "type", required = false, defaultValue = "ALL" )
        final String[] types,
        @RequestParam( value = "excludeType", required = false )
        final String[] excludeTypes,
        @RequestParam( value = "sortBy", required = false )
        @Nullable
        final String sortBy,
        @RequestParam( value = "offset", required = false, defaultValue = "0" )
        final int offset,
        @RequestParam( value = "count", required = false, defaultValue = "10" )
        final int count,
        @RequestParam( value = "excludeArchived", required = false, defaultValue = "false" )
        final boolean excludeArchived,
        @AuthorizedContext
        final AuthorizationContext authContext )
    {
        // With no sortBy, an empty or missing query sorts by ACTIVITY and any other query by
        // RELEVANCE.
        final SortType sortType = getSortType( sortBy, searchString );
        // Only excludeArchived=true adds the NON_ARCHIVED sub-filter; otherwise no sub-filter
        // restricts the search.
        final ImmutableList<SubFilter> subFilters = excludeArchived ? ImmutableList.of( ArchiveSubFilter.NON_ARCHIVED ) : ImmutableList.of();

        // Sets.difference returns a view, so it is copied into an ImmutableSet before it is handed
        // over.
        final de.braretix.onx.searchnew.shared.model.SearchResult<FederatedSearchResultEntry> searchResult = _searchService.search(
            searchString,
            ImmutableSet.copyOf( Sets.difference( convertToFilterTypes( types ), convertToFilterTypes( excludeTypes ) ) ),
            sortType,
            null,
            subFilters,
            StaticSearchFacetParameters.NO_FACETS,
            offset,
            count,
            authContext );

        // The total comes from the service, so it can exceed the number of teasers: the page is
        // limited by count, and entries the converter maps to null are dropped.
        return new SearchResult( searchString,
                                 offset,
                                 count,
                                 searchResult.getNumberOfResults(),
                                 convertToSearchTeasers( searchResult.getResults(), authContext ) );
    }

    /**
     * An explicit sortBy must match a SortType constant name exactly, because Enums.getIfPresent
     * matches case-sensitively. For example, "ACTIVITY" resolves and "activity" throws. Only a
     * null or empty sortBy falls back to the query-based default.
     */
    @Nonnull
    private SortType getSortType(
        final @Nullable String sortBy,
        final @Nullable String searchString )
    {
        if ( Strings.isNullOrEmpty( sortBy ) )
        {
            return Strings.isNullOrEmpty( searchString ) ? SortType.ACTIVITY : SortType.RELEVANCE;
        }

        return Enums.getIfPresent( SortType.class, sortBy ).toJavaUtil().orElseThrow( () -> new IllegalArgumentApiException(
            "Sort type: '" + sortBy + "' is unknown!" ) );
    }

    /**
     * An empty page returns before loadParticipants runs, so no participant lookup is made.
     * Otherwise the converter is built once around the participant map and shared by every entry.
     */
    @Nonnull
    private ImmutableList<SearchTeaser> convertToSearchTeasers(
        final ImmutableList<FederatedSearchResultEntry> searchResultEntries,
        final AuthorizationContext authContext )
    {
        if ( searchResultEntries.isEmpty() )
        {
            return ImmutableList.of();
        }

        return FluentIterable.from( searchResultEntries )
            .transform( _searchTeaserConverterFactory.converter( loadParticipants( searchResultEntries, authContext ) ) )
            .filter( Predicates.notNull() )
            .toList();
    }

    /**
     * Loads the participants of all conversations on the page in one call, current and deleted
     * ones, so that the conversation teasers can show them.
     */
    @Nonnull
    private ImmutableMap<ProfileId, Participant> loadParticipants(
        final ImmutableList<FederatedSearchResultEntry> searchResultEntries,
        final AuthorizationContext authContext )
    {
        // The set builder removes duplicates, so a person who appears in several conversations, or
        // as both current and deleted, is requested only once.
        final ImmutableSet.Builder<PersonId> participantIds = ImmutableSet.builder();
        for ( final FederatedSearchResultEntry searchResultEntry : searchResultEntries )
        {
            // Only conversation entries contribute ids. If the page has none, the factory is still
            // called with an empty set.
            if ( searchResultEntry instanceof ConversationSearchResultBadgeModel conversationBadgeModel )
            {
                participantIds.addAll( conversationBadgeModel.getParticipants() );
                participantIds.addAll( conversationBadgeModel.getDeletedParticipants() );
            }
        }
        return _participantConverterFactory.loadParticipantsForPersonIds( participantIds.build(), authContext );
    }

    /**
     * Unlike search, sortBy here defaults to ACTIVITY whatever the query is, and a missing query
     * becomes the empty string. includePersonJabberPresence is passed only to the teaser
     * converter, not to the search service.
     */
    @RequestMapping( value = "/suggest", method = RequestMethod.GET )
    @ResponseBody
    @Nonnull
    @Operation( description = "Suggests elements for name by the given searchstring" )
    public SuggestResult suggest(
        @RequestParam( value = "query", required = false, defaultValue = "" )
        final String searchString,
        @RequestParam( value = "type", required = false, defaultValue = "ALL" )
        final String[] types,
        @RequestParam( value = "excludeType", required = false )
        final String[] excludeTypes,
        @RequestParam( value = "sortBy", required = false, defaultValue = "ACTIVITY" )
        final String sortBy,
        @RequestParam( value = "includePersonJabberPresence", required = false, defaultValue = "false" )
        final boolean includePersonJabberPresence,
        @RequestParam( value = "offset", required = false, defaultValue = "0" )
        final int offset,
        @RequestParam( value = "count", required = false, defaultValue = "10" )
        final int count,
        @AuthorizedContext
        final AuthorizationContext authContext )
    {
        // This is the same check as getSortType, with the same message, but without the
        // query-based default.
        final Optional<SortType> sort = Enums.getIfPresent( SortType.class, sortBy ).toJavaUtil();

        if ( !sort.isPresent() )
        {
            throw new IllegalArgumentApiException( "Sort type: '" + sortBy + "' is unknown!" );
        }

        final de.braretix.onx.searchnew.shared.model.SearchResult<SuggestModel<?, ?>> result = _searchService.suggest(
            searchString,
            null,
            ImmutableSet.copyOf( Sets.difference( convertToFilterTypes( types ), convertToFilterTypes( excludeTypes ) ) ),
            sort.get(),
            null,
            offset,
            count,
            authContext );

        return new SuggestResult( searchString,
                                  offset,
                                  count,
                                  result.getNumberOfResults(),
                                  convertToSuggestTeasers( result.getResults(), includePersonJabberPresence, authContext ) );
    }

    /**
     * A null array yields an empty set, so an absent excludeType subtracts nothing. A name
     * resolving to ALL adds every configured filter type except ALL itself and stops the loop.
     * Names before it are kept, with duplicates collapsed, and names after it are never checked.
     * So ["ALL", "bogus"] succeeds with all configured types, while ["bogus", "ALL"] throws on
     * "bogus".
     */
    @Nonnull
    private ImmutableSet<FilterType> convertToFilterTypes( @Nullable final String[] filterTypes )
    {
        if ( filterTypes == null )
        {
            return ImmutableSet.of();
        }

        final ImmutableSet.Builder<FilterType> result = ImmutableSet.builder();
        for ( final String type : filterTypes )
        {
            final FilterType filterType = FilterTypes.getByTypeName( type );

            if ( StaticFilterType.ALL.equals( filterType ) )
            {
                result.addAll( Sets.filter( _filterConfiguration.getOrderedFilterTypes(), Predicates.not( Predicates.equalTo( StaticFilterType.ALL ) ) ) );
                break;
            }

            if ( filterType != null )
            {
                result.add( filterType );
            }
            else
            {
                throw new IllegalArgumentApiException( "Filter type: '" + type + "' is unknown!" );
            }
        }

        return result.build();
    }

    /**
     * An empty model list returns before the converter factory is asked for a converter. Entries
     * the converter maps to null are left out of the returned list.
     */
    @Nonnull
    @SuppressWarnings( "UnstableApiUsage" )
    private ImmutableList<SuggestTeaser> convertToSuggestTeasers(
        @Nullable
        final ImmutableList<SuggestModel<?, ?>> suggestModels,
        final boolean includePersonJabberPresence,
        final AuthorizationContext authContext )
    {
        if ( CollectionUtil.isEmpty( suggestModels ) )
        {
            return ImmutableList.of();
        }

        return FluentIterable.from( suggestModels )
            .transform( _suggestTeaserConverterFactory.converter( includePersonJabberPresence, authContext ) )
            .filter( Predicates.notNull() )
            .toList();
    }

    /**
     * Each entry is the name() of the filter type's getType(), added in the iteration order of the
     * configured set.
     */
    @RequestMapping( value = "/filterTypes", method = RequestMethod.GET )
    @ResponseBody
    @Nonnull
    @Operation( description = "Lists all available filter types required for the search." )
    public ImmutableList<String> filterTypes()
    {
        final ImmutableList.Builder<String> builder = ImmutableList.builder();

        final Set<FilterType> filterTypes = _filterConfiguration.getOrderedFilterTypes();
        for ( final FilterType filterType : filterTypes )
        {
            builder.add( filterType.getType().name() );
        }

        return builder.build();
    }

    @RequestMapping( value = "/reindex", method = RequestMethod.POST )
    @ResponseBody
    @Nonnull
    @Operation( description = "Trigger a full search reindex. Current index is deleted first." )
    public ResponseStatus reindex( @AuthorizedContext final AuthorizationContext authContext )
    {
        // The permission check comes first, so an unauthorized caller triggers neither the search
        // import nor the chat reindex.
        authContext.check( StaticAction.ADMIN_SYSTEM_ADMINISTRATION );

        // The import covers every filter type the search service knows, not only those in the
        // filter configuration.
        _searchIndexService.fullImport( _searchService.getAllFilterTypes(), true );

        // Every time a reindex for Onx is requested, also start a reindex for chat.
        _chatServiceInternalApiConnector.reindexAll();

        // SUCCESS is returned only after both reindex calls have returned without throwing.
        return ResponseStatus.SUCCESS;
    }
}
