package de.braretix.onx.searchnew.business;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.searchnew.business.impl.SolrRequestException;
import de.braretix.onx.searchnew.business.model.JustSearchApp;
import de.braretix.onx.searchnew.business.model.SearchIndexType;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;
import de.braretix.onx.searchnew.shared.model.SearchContextModel;
import de.braretix.onx.searchnew.shared.model.SearchFacet;
import de.braretix.onx.searchnew.shared.model.SearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SearchTrackingAction;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SuggestModel;

import java.util.Collection;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Adds federated search, suggestions, feedback tracking and index maintenance to
 * BasicSearchService. Parameters are non-null unless marked Nullable.
 */
@ParametersAreNonnullByDefault
public interface SearchService extends BasicSearchService {

    /**
     * Dispatches a search request to Solr and processes the result.
     *
     * @param query                           A String object containing the query to search for.
     * @param filterTypes                     filter types to include in the search
     * @param sortType                        Optional sorting of result entries.
     * @param context                         Optional context of the search.
     * @param subFilters                      Optional filters for an ItemType. e.g. group rights.
     * @param searchFacetParameters           the facet parameters of the search.
     * @param offset                          Offset of the results to retrieve.
     * @param limit                           Maximal number of results to retrieve.
     * @param authorizationCheckContext       The authorization check context to use.
     *
     * @return result
     */
    @Nonnull
    SearchResult<FederatedSearchResultEntry> search(@Nullable String query,
            Set<? extends FilterType> filterTypes,
            @Nullable SortType sortType,
            @Nullable SearchContextModel context,
            @Nullable Iterable<? extends SubFilter> subFilters,
            SearchFacetParameters searchFacetParameters,
            int offset, int limit, SearchAuthorizationCheckContext authorizationCheckContext);

    /**
     * @param query the partial query, can be {@code null}.
     * @param context the context of the search, can be {@code null}.
     * @param filterTypes {@link FilterType} which should be searched.
     * @param sortType The order in which the search result is sorted. Can be {@code null}.
     * @param subFilters Optional filters for an ItemType. e.g. group rights.
     * @param offset starting index
     * @param limit max number of items
     * @param authorizationCheckContext authorization context specifying the current user and the Viewer Roles to be
     *                                  used for search.
     * @return the suggestions.
     */
    @Nonnull
    SearchResult<SuggestModel<?, ?>> suggest(@Nullable String query,
            @Nullable SearchContextModel context,
            ImmutableSet<? extends FilterType> filterTypes,
            @Nullable SortType sortType,
            @Nullable Collection<SubFilter> subFilters,
            int offset, int limit,
            SearchAuthorizationCheckContext authorizationCheckContext);

    /**
     * Suggests conversations for the query. One on one conversations are not suggested; the
     * persons the user may chat with are suggested instead.
     */
    @Nonnull
    SearchResult<SuggestModel<?, ?>> suggestConversations(@Nullable String query, SortType sortType, int offset, int limit,
            SearchAuthorizationCheckContext authorizationCheckContext);

    /**
     * Tracks feedback about a search result.
     *
     * @param searchId the id of the search, not null.
     * @param resultId a result id, not null.
     * @param action the action to be tracked, not null.
     * @param sortType the sort type used in this search, can be {@literal null}.
     * @param authorizationCheckContext authorization context specifying the current user and the Viewer Roles to be
     *                                  used for search.
     */
    void trackFeedback(String searchId, String resultId, SearchTrackingAction action, @Nullable SortType sortType,
            SearchAuthorizationCheckContext authorizationCheckContext);

    /**
     * Pages the potential authors of an entity by offset and limit. The result holds both the page
     * and a count.
     */
    @Nonnull
    ListAndCount<PersonSuggest> getPotentialAuthorsForEntity(EntityId entityId, int offset, int limit,
            SearchAuthorizationCheckContext authorizationCheckContext);

    /**
     * Queries in the index and returns all documents for the given ids.
     */
    @Nonnull
    ImmutableList<CommonSearchResultModel> queryByIds(final Set<? extends GlobalId> ids);

    /**
     * Removes every indexed document belonging to the given search app.
     */
    void deleteAllDocumentsForSearchApp(JustSearchApp justSearchApp);

    /**
     * Removes documents of the given filter types. Failures surface as ServiceException.
     */
    void deleteFromSearchIndex(Set<FilterType> entityTypes) throws ServiceException;

    /**
     * Each id maps to the index types to refresh for it, and an id may map to several. withCommit
     * decides whether the update is committed within this call.
     */
    void updateIndexOf(SetMultimap<SearchableId, SearchIndexType> searchableIdsToUpdate, boolean withCommit)
            throws SolrRequestException;

    /**
     * Every filter type the service knows. getAllowedFilterTypes narrows this by federated mode
     * and entity type.
     */
    @Nonnull
    ImmutableSet<FilterType> getAllFilterTypes();

    /**
     * May return null, so callers must check before using the result as a filter.
     */
    @CheckForNull
    SubFilter getSubFilterForStaticEntityAction(EntityId entityId, Action action);

    /**
     * Paged by offset and limit like getPotentialAuthorsForEntity, but for the given review stage
     * of the entity.
     */
    @Nonnull
    ListAndCount<PersonSuggest> getPotentialReviewersForEntityByReviewStage(EntityId entityId, int reviewStage, int offset, int limit,
            SearchAuthorizationCheckContext authorizationCheckContext);

    /**
     * May return null, like getSubFilterForStaticEntityAction.
     */
    @CheckForNull
    SubFilter getSubFilterForReviewStageRoles(EntityId entityId, int reviewStage);

    /**
     * The entity type may be null. The result also depends on whether federated search is used.
     */
    @Nonnull
    Set<? extends FilterType> getAllowedFilterTypes(boolean useFederatedSearch, @Nullable EntityType entityType);

    /**
     * Returns true if this search facet is supported by the current system, in particular by the used search index.
     */
    boolean isSearchFacetContainsSupported(SearchFacet searchFacet);

    void optimizeIndex();

}
