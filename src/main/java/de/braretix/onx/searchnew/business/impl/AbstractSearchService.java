/*
 * Runs Solr-backed searches and suggestions and maintains the Solr index, leaving the actual query
 * building and result conversion to subclasses through abstract hooks. A search first derives
 * learning-to-rank settings, then calls jucoSearch, optionally publishes tracking data, and
 * converts the result. Raw responses become SearchResult objects with highlighting, facet counts
 * and per-filter-type counts. Reviewer and author candidates are found by turning the roles an
 * entity action needs into subfilters and running a profile search. Reads go through the read
 * client, while deletes, adds, commits and optimization go through the separately injected write
 * client.
 */
package de.braretix.onx.searchnew.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.PersonIndependentAuthorizationContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.EntityVersionReviewerConfig;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileReadDataService;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributeSearchType;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.FilterConfiguration;
import de.braretix.onx.searchnew.business.SearchLtrTrackingPublisher;
import de.braretix.onx.searchnew.business.SearchService;
import de.braretix.onx.searchnew.business.criteria.Criterion;
import de.braretix.onx.searchnew.business.criteria.FilterQueryCriteria;
import de.braretix.onx.searchnew.business.criteria.LocalParam;
import de.braretix.onx.searchnew.business.model.JustSearchApp;
import de.braretix.onx.searchnew.business.model.SearchLtrFeedbackTrackingInfo;
import de.braretix.onx.searchnew.business.model.SearchLtrSearchResult;
import de.braretix.onx.searchnew.business.model.SearchLtrSearchTrackingInfo;
import de.braretix.onx.searchnew.shared.model.CoadminSubFilter;
import de.braretix.onx.searchnew.shared.model.CommonFilterTypeSearchFacet;
import de.braretix.onx.searchnew.shared.model.CommonSearchModel;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.EntityDynamicAttributeSearchFacet;
import de.braretix.onx.searchnew.shared.model.EntityFilterType;
import de.braretix.onx.searchnew.shared.model.EntityFilterTypeSearchFacet;
import de.braretix.onx.searchnew.shared.model.EntityMemberSubFilter;
import de.braretix.onx.searchnew.shared.model.EntityStatusSearchFacet;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypeCountType;
import de.braretix.onx.searchnew.shared.model.FilterTypeSearchFacet;
import de.braretix.onx.searchnew.shared.model.FilterTypeVisitor;
import de.braretix.onx.searchnew.shared.model.InheritAdminSubFilter;
import de.braretix.onx.searchnew.shared.model.InheritMemberSubFilter;
import de.braretix.onx.searchnew.shared.model.LearnToRankToggleValue;
import de.braretix.onx.searchnew.shared.model.OrSubFilter;
import de.braretix.onx.searchnew.shared.model.PersonRoleSubFilter;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;
import de.braretix.onx.searchnew.shared.model.ProfileAttributeSearchFacet;
import de.braretix.onx.searchnew.shared.model.SearchConfigurationProvider;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchContextFacet;
import de.braretix.onx.searchnew.shared.model.SearchContextModel;
import de.braretix.onx.searchnew.shared.model.SearchFacet;
import de.braretix.onx.searchnew.shared.model.SearchFacetCounts;
import de.braretix.onx.searchnew.shared.model.SearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProvider;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SearchTrackingAction;
import de.braretix.onx.searchnew.shared.model.SimpleSearchFacetCounts;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacet;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SuggestModel;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.zookeeper.LTRSearchConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;

public abstract class AbstractSearchService implements SearchService {

   /**
    * Immutable carrier of learning-to-rank settings handed to jucoSearch. The two flags are
    * independent: extraction asks for feature values on results so trackSearchLtr can publish
    * them, and reranking asks for a reordered result list.
    */
   protected static final class LTRParams {

      /**
       * Null when the configuration has no feature store or LTR is switched off through
       * ltrDisabled.
       */
      private final String _featureStoreName;

      private final boolean _extractLTRFeatures;

      private final boolean _useLTRReRank;

      public LTRParams(@Nullable final String featureStoreName, final boolean extractLTRFeatures, final boolean useLTRReRank) {
         _featureStoreName = featureStoreName;
         _extractLTRFeatures = extractLTRFeatures;
         _useLTRReRank = useLTRReRank;
      }

      @CheckForNull
      public String getFeatureStoreName() {
         return _featureStoreName;
      }

      public boolean isExtractLTRFeatures() {
         return _extractLTRFeatures;
      }

      public boolean isUseLTRReRank() {
         return _useLTRReRank;
      }

      /**
       * Null store and both flags false. Used by the internal reviewer and author profile lookups,
       * so those searches neither rerank nor produce tracking data.
       */
      @Nonnull
      public static LTRParams ltrDisabled() {
         return new LTRParams(null, false, false);
      }

   }

   private static final Logger LOG = LoggerFactory.getLogger(AbstractSearchService.class);

   /**
    * The EntityService.
    */
   @Autowired
   protected EntityService _entityService;

   /**
    * The FilterConfiguration.
    */
   @Autowired
   protected FilterConfiguration _filterConfiguration;

   @Autowired
   protected EntityConfigService _entityConfigService;

   @Autowired
   protected SearchConfigurationProvider _searchConfigurationProvider;

   @Autowired
   protected Settings _settings;

   /**
    * Bound from the SOLR.useSoftCommit property and available to subclasses.
    */
   @Value("${SOLR.useSoftCommit}")
   protected boolean _useSoftCommit;

   /**
    * Write-side client. All index changes go through it: app-wide deletes, type deletes with
    * commit, bean adds and optimize. Queries use _readSolrServer instead.
    */
   @Autowired
   @Qualifier("writeSolrServer")
   protected SolrClient _writeSolrServer;

   @Autowired
   protected LTRSearchConfiguration _ltrSearchConfiguration;

   /**
    * The {@link ProfileTeaserService}.
    */
   @Autowired
   private ProfileTeaserService _profileTeaserService;

   /**
    * the {@link ProfileReadDataService}
    */
   @Autowired
   private ProfileReadDataService _profileReadDataService;

   /**
    * Read-side client used only by executeQuery.
    */
   @Autowired
   @Qualifier("readSolrServer")
   private SolrClient _readSolrServer;

   @Autowired
   private AuthorizationContextProvider _authorizationContextProvider;

   @Autowired
   private SearchLtrTrackingPublisher _searchLtrTrackingPublisher;

   @Autowired
   private PersonRoleService _personRoleService;

   /**
    * Writes start and rows into the caller's params object, so that object stays changed after the
    * call. For example, offset 20 and numberOfResults 10 ask Solr for documents 21 to 30.
    */
   @Nonnull
   protected QueryResponse executePagingQuery(@Nonnull final ModifiableSolrParams params, final int offset, final int numberOfResults) {
      params.set("start", offset);
      params.set("rows", numberOfResults);
      return executeQuery(params);
   }

   @Nonnull
   protected QueryResponse executeQuery(@Nonnull final ModifiableSolrParams params) {
      try {
         // POST sends the parameters in the request body rather than the URL, so long filter-query
         // lists are still accepted.
         QueryResponse result = _readSolrServer.query(params, SolrRequest.METHOD.POST);
         // A null response falls through to the empty response at the end rather than being
         // returned.
         if (result != null) {
            return result;
         }
      } catch (final SolrServerException | IOException e) {
         LOG.error("Error occured while executing query " + params.toString(), e);
      } catch (final SolrException e) {
         LOG.error("Error occured while executing query " + params.toString(), e);
         throw e;
      }
      // Reached when the client returned null or a checked failure was swallowed.
      return createEmptyQueryResponse();
   }

   /**
    * A bare QueryResponse carries no result list, so toSearchResult and
    * convertToSuggestModelSearchResult turn it into SearchResult.empty(). Subclasses may override
    * this to supply another empty response.
    */
   @Nonnull
   protected QueryResponse createEmptyQueryResponse() {
      return new QueryResponse();
   }

   /**
    * Groups facet counts by filter type. Only FilterTypeSearchFacet entries contribute. Each
    * contributes its count under its count type: STANDARD by default, or the type an
    * EntityFilterTypeSearchFacet carries. For example, an entity type split into a PAST facet with
    * 3 hits and a FUTURE facet with 5 hits yields that type mapped to a multiset holding PAST
    * three times and FUTURE five times.
    */
   @Nonnull
   protected ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> getFilterCount(@Nonnull final ImmutableMap<SearchFacet, SearchFacetCounts> facetCounts) {
      Map<FilterType, ImmutableMultiset.Builder<FilterTypeCountType>> result = Maps.newHashMap();
      for (final Map.Entry<SearchFacet, SearchFacetCounts> facetCount : facetCounts.entrySet()) {
         SearchFacet searchFacet = facetCount.getKey();
         FilterType filterType = getFilterType(searchFacet);
         // Facets that are not FilterTypeSearchFacet, such as static or attribute facets, have no
         // filter type and are left out of this map.
         if (filterType == null) {
            continue;
         }
         FilterTypeCountType countType = getFacetCountType(searchFacet);
         int count = getCount(facetCount.getValue(), searchFacet.getFacetName());
         // setCount replaces any earlier count for the same count type, so if two facets of one
         // filter type share a count type, the last one iterated wins.
         result.computeIfAbsent(filterType, ft -> ImmutableMultiset.builder()).setCount(countType, count);
      }
      // Maps.transformValues is a lazy view. Copying it builds each multiset once and detaches the
      // result from the mutable builder map.
      return ImmutableMap.copyOf(Maps.transformValues(result, builder -> builder.build()));
   }

   @CheckForNull
   private FilterType getFilterType(@Nonnull final SearchFacet searchFacet) {
      return (FilterTypeSearchFacet.class.isInstance(searchFacet)) ? FilterTypeSearchFacet.class.cast(searchFacet).getFilterType() : null;
   }

   @Nonnull
   private FilterTypeCountType getFacetCountType(@Nonnull final SearchFacet searchFacet) {
      return (EntityFilterTypeSearchFacet.class.isInstance(searchFacet)) ? EntityFilterTypeSearchFacet.class.cast(searchFacet).getCountType() : FilterTypeCountType.STANDARD;
   }

   @ParametersAreNonnullByDefault
   private int getCount(final SearchFacetCounts facetCounts, final String facetName) {
      // Yields 0 when the counts are not SimpleSearchFacetCounts. Otherwise it yields the named
      // facet's count, with 0 passed to Numbers.intValue as the fallback.
      return (facetCounts instanceof SimpleSearchFacetCounts) ? Numbers.intValue(SimpleSearchFacetCounts.class.cast(facetCounts).getFacetCount(facetName), 0) : 0;
   }

   @Override
   public void deleteAllDocumentsForSearchApp(final JustSearchApp app) {
      try {
         // Matches every document whose just_app_id equals the app's string form, across all
         // types. Unlike delete, this issues no commit here. Failures are rethrown as
         // ServiceException.
         _writeSolrServer.deleteByQuery(String.format("%s:%s", "just_app_id", app));
         LOG.debug("Successfully deleted solr documents for app " + app);
      } catch (SolrServerException | IOException e) {
         LOG.error("Error occured during deleting solr documents for app " + app);
         throw new ServiceException(e);
      }
   }

   @Override
   public void deleteFromSearchIndex(final Set<FilterType> filterTypes) {
      try {
         // Wraps the checked SolrRequestException in ServiceException. The log and exception text
         // speak of a full import whatever the caller is doing.
         delete(filterTypes);
      } catch (final SolrRequestException e) {
         LOG.error("Error during full-import of data", e);
         throw new ServiceException("Error during full-import of data", e);
      }
   }

   /**
    * Sends the beans without committing. The result is true on success; every failure, including
    * runtime ones, surfaces as SolrRequestException, so false is never returned.
    */
   protected boolean updateBeans(final SolrClient solrServer, final List<CommonSearchModel> searchModels) throws SolrRequestException {
      try {
         solrServer.addBeans(searchModels);
         return true;
      } catch (IOException | SolrServerException | RuntimeException e) {
         LOG.error("Error occured during updating searchModels", e);
         throw new SolrRequestException(e);
      }
   }

   /**
    * Sends one delete-by-query per filter type, each limited to documents of the CONNECT app,
    * shaped as (type:<enum name> AND just_app_id:<app>). A single commit then follows all of them.
    * An empty iterable still commits. If one delete fails, the ones already sent are not committed
    * by this call.
    */
   protected boolean delete(@Nonnull final Iterable<FilterType> filterTypes) throws SolrRequestException {
      try {
         for (final FilterType type : filterTypes) {
            _writeSolrServer.deleteByQuery(String.format("(%s:%s AND %s:%s)", "type", type.getType().name(), "just_app_id", JustSearchApp.CONNECT));
         }
         _writeSolrServer.commit();
         LOG.debug("Successfully deleted solr documents of types " + filterTypes);
      } catch (SolrServerException e) {
         LOG.error("Error occured during deleting solr documents of types " + filterTypes);
         throw new SolrRequestException(e);
      } catch (IOException e) {
         LOG.error("Error occured during deleting solr documents of types " + filterTypes, e);
         throw new SolrRequestException(e);
      }
      return true;
   }

   /**
    * Null response or missing result list gives SearchResult.empty(). Otherwise the beans, total
    * hit count, facet counts and per-filter-type counts are assembled, and the filter counts are
    * derived from the same facet map.
    */
   @Nonnull
   protected SearchResult<CommonSearchResultModel> toSearchResult(@Nullable final QueryResponse response, final boolean highlight,
                                                                  @Nonnull final ImmutableSet<SearchFacet> searchFacets,
                                                                  @Nullable final Iterable<? extends SubFilter> additionalFilter,
                                                                  @Nonnull final Optional<String> highlightingFacetString, @Nonnull SearchAuthorizationCheckContext authorizationCheckContext) {
      if (null != response && null != response.getResults()) {
         ImmutableList<CommonSearchResultModel> result = CollectionUtil.nonNullImmutableList(response.getBeans(CommonSearchResultModel.class));
         if (highlight) {
            // Highlighting sets fields on the bean objects themselves, so the immutable list still
            // returns the updated beans.
            addHighlighting(response, result);
         }
         // Solr's long hit count is cast to int for SearchResult.
         final int numFound = (int) response.getResults().getNumFound();
         // The authorization context is passed on so that person names in facets are resolved as
         // this user may see them.
         ImmutableMap<SearchFacet, SearchFacetCounts> facetCounts = extractFacets(response, searchFacets, additionalFilter, highlightingFacetString, authorizationCheckContext);

         ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> filterCount = getFilterCount(facetCounts);
         return new SearchResult<>(numFound, result, filterCount, facetCounts);
      }
      return SearchResult.empty();
   }

   /**
    * Adapts the injected services into the callbacks SearchResultFacetCountsExtractor uses to
    * resolve person teasers, available entity statuses and dynamic attribute configs while it
    * reads the facet sections of the response.
    */
   protected ImmutableMap<SearchFacet, SearchFacetCounts> extractFacets(@Nonnull final QueryResponse response, @Nonnull final ImmutableSet<SearchFacet> searchFacets,
                                                                        @Nullable final Iterable<? extends SubFilter> additionalFilter,
                                                                        @Nonnull final Optional<String> highlightingFacetString, @Nonnull final SearchAuthorizationCheckContext authCtx) {
      final SearchResultFacetCountsExtractor.FacetDataAccessor facetDataAccessor = new SearchResultFacetCountsExtractor.FacetDataAccessor() {

         @Override
         public ImmutableMap<PersonId, PersonTeaserModel> getPersonTeaserByIds(final Set<PersonId> personIds) {
            return _profileTeaserService.getPersonTeaserForUserWithFullNames(personIds, authCtx);
         }

         @Override
         public ImmutableSet<EntityStatus> getEntityStatus(final EntityType entityType) {
            return _entityConfigService.getAvailableEntityStatus(entityType);
         }

         @Override
         public Optional<DynamicAttributeConfig> getEntityDynamicAttributeConfig(final EntityType entityType, final DynamicAttributeId entityAttributeId) {
            // Looks only among attributes that are facettable for the type. An attribute id not
            // found there gives Optional.absent().
            return FluentIterable.from(_entityConfigService.getFacettableDynamicAttributesForType(entityType)).firstMatch(Identifiables.idEquals(entityAttributeId));
         }
      };

      return SearchResultFacetCountsExtractor.getFacetCounts(response, searchFacets, additionalFilter, highlightingFacetString, facetDataAccessor);
   }

   /**
    * Runs the actual query for the callers in this class. The search string may be null, as in the
    * reviewer and author profile listing. Offset and numberOfResults page the hits, and ltrParams
    * controls feature extraction and reranking.
    */
   @Nonnull
   protected abstract SearchResult<CommonSearchResultModel> jucoSearch(
      @Nullable final String searchString,
      @Nonnull final Set<? extends FilterType> filterTypes,
      @Nullable final SortType sortType,
      @Nullable final SearchContextModel searchContextModel,
      @Nullable final Iterable<? extends SubFilter> additionalFilter,
      @Nonnull final SearchFacetParameters searchFacetParameters,
      final int offset,
      final int numberOfResults,
      @Nonnull final SearchAuthorizationCheckContext authorizationContext,
      final boolean navigatorSearch,
      @Nullable final EntityType navigatorRootEntityType,
      @Nonnull final AbstractSearchService.LTRParams ltrParams);

   /**
    * Solr's highlighting map is keyed by document id and then field name. Documents without an
    * entry are left untouched. For those with one, all highlighted fields are set, and the first
    * name-substring fragment, if any, is stored separately.
    */
   private void addHighlighting(@Nonnull final QueryResponse response, Collection<CommonSearchResultModel> documents) {
      Map<String, Map<String, List<String>>> highlightedDocuments = response.getHighlighting();

      // Null when the query did not request highlighting.
      if (highlightedDocuments == null) {
         return;
      }

      for (CommonSearchResultModel document : documents) {
         Map<String, List<String>> highlightedFields = highlightedDocuments.get(document.getId());

         if (highlightedFields != null) {
            document.setHighlightedFields(highlightedFields);
            List<String> nameSubstring = highlightedFields.get(CommonSearchFields.NAME_SUBSTRING.getFieldName());
            if (!CollectionUtil.isEmpty(nameSubstring)) {
               document.setNameSubstring(nameSubstring.get(0));
            }
         }
      }
   }

   /**
    * Order: derive LTR settings with the tracking id, run jucoSearch, publish tracking only when
    * feature extraction was on, then convert to federated entries. Conversion failures are logged
    * and rethrown unchanged.
    */
   @Override
   public SearchResult<FederatedSearchResultEntry> search(SearchParameters searchParameters, final int offset, final int numberOfResults,
                                                          final String searchTrackingId, final SearchAuthorizationCheckContext authorizationContext) {
      final LTRParams ltrParams = createLTRParams(searchParameters.getSortType(), searchTrackingId, authorizationContext);
      SearchResult<CommonSearchResultModel> searchResult = jucoSearch(
         searchParameters.getText(),
         ImmutableSet.of(searchParameters.getFilterTypeOrAll()),
         searchParameters.getSortType(),
         searchParameters.getSearchContextModel(),
         searchParameters.getSubfilter(),
         searchParameters.getSearchFacets(),
         offset,
         numberOfResults,
         authorizationContext,
         searchParameters.isNavigatorSearch(),
         searchParameters.getNavigatorRootEntityType(),
         ltrParams);
      if (ltrParams.isExtractLTRFeatures()) {
         trackSearchLtr(searchParameters, offset, searchTrackingId, searchResult, authorizationContext.getUserId());
      }

      try {
         return convertFederated(searchResult, searchParameters.getSearchContextModel(),
                                                                            searchParameters.isNavigatorSearch(), searchParameters.getNavigatorRootEntityType(), authorizationContext);
      } catch (RuntimeException re) {
         LOG.error("error:", re);
         throw re;
      }
   }

   /**
    * Extraction needs a toggle other than DISABLED, a tracking id, relevance sorting and a feature
    * store name. Reranking needs the toggle to be exactly ENABLED, relevance sorting and the
    * SEARCH_USE_LTR permission, and it does not check the store name. For example, ENABLED with
    * tracking id present, RELEVANCE and a store, but a user lacking the permission, gives
    * extraction true and reranking false.
    */
   @Nonnull
   private LTRParams createLTRParams(@Nullable final SortType sortType, @Nullable final String searchTrackingId, @Nonnull final SearchAuthorizationCheckContext authorizationContext) {
      String featureStoreName = _ltrSearchConfiguration.getJustSearchUpcomingFeatureStoreName();
      boolean extractLTRFeatures = _settings.getLearnToRankEnabled() != LearnToRankToggleValue.DISABLED
                                   && searchTrackingId != null
                                   && sortType == SortType.RELEVANCE
                                   && featureStoreName != null;
      boolean useLTRReRank = _settings.getLearnToRankEnabled() == LearnToRankToggleValue.ENABLED
                             && sortType == SortType.RELEVANCE
                             && authorizationContext.may(StaticAction.SEARCH_USE_LTR);
      return new LTRParams(featureStoreName, extractLTRFeatures, useLTRReRank);
   }

   /**
    * Skipped for zero hits, no tracking id or no user. Otherwise each result's feature string
    * becomes a map, and the result list is published with the user's roles, offset, hit count and
    * the current time. Any runtime failure, including a malformed feature string, is only logged,
    * so tracking never fails the search.
    */
   private void trackSearchLtr(@Nonnull SearchParameters searchParameters, final int offset, @Nullable final String searchTrackingId,
                               @Nonnull final SearchResult<CommonSearchResultModel> searchResult, @Nullable final PersonId personId) {
      try {
         if (searchResult.getNumberOfResults() == 0 || searchTrackingId == null || personId == null) {
            return;
         }
         List<SearchLtrSearchResult> searchResults = searchResult.getResults().stream()
                                                                 .map(r -> new SearchLtrSearchResult(r.getId(), extractLTRFeatures(r.getLtrFeatures())))
                                                                 .collect(Collectors.toList());
         ImmutableSet<PersonRole> roles = _personRoleService.getPersonRoles(personId);
         SearchLtrSearchTrackingInfo trackingInfo =
            new SearchLtrSearchTrackingInfo(new DateTime(), searchTrackingId, searchParameters, searchResult.getNumberOfResults(), offset, roles, searchResults);
         _searchLtrTrackingPublisher.trackSearch(trackingInfo);
      } catch (RuntimeException e) {
         LOG.error("Error while tracking a search request", e);
      }
   }

   /**
    * Parses a comma-separated list of name=value pairs. For example, "f1=0.5,f2=3" gives f1→0.5
    * and f2→3.0, and null or "" gives an empty map. Since split drops trailing empty pieces,
    * "a=1," parses, but "a=1,,b=2", "a=" and "a=1=2" do not have exactly two parts and raise
    * ServiceException. A non-numeric value raises NumberFormatException, and a repeated name makes
    * build() fail.
    */
   @Nonnull
   private static ImmutableMap<String, Double> extractLTRFeatures(@Nullable final String solrLtrFeatures) throws ServiceException {
      if (Strings.isNullOrEmpty(solrLtrFeatures)) {
         return ImmutableMap.of();
      }
      ImmutableMap.Builder<String, Double> builder = ImmutableMap.builder();
      final String[] nameAndValuePairs = solrLtrFeatures.split(",");
      for (final String nameAndValueString : nameAndValuePairs) {
         String[] nameAndValue = nameAndValueString.split("=");
         if (nameAndValue.length != 2) {
            throw new ServiceException("solrLTRFeatures string invalid: " + solrLtrFeatures);
         }
         builder.put(nameAndValue[0], Double.valueOf(nameAndValue[1]));
      }
      return builder.build();

   }

   @Override
   public SearchProvider getSearchProvider() {
      return SearchProvider.JUCO_PROVIDER;
   }

   /**
    * Has no tracking id, so createLTRParams never enables extraction here and no tracking is
    * published. Navigator search is always off, and the result goes through convert rather than
    * convertFederated.
    */
   @Override
   public SearchResult<FederatedSearchResultEntry> search(String searchString, Set<? extends FilterType> filterTypes, SortType sortType, SearchContextModel searchContext, Iterable<? extends SubFilter> additionalFilter,
                                                          SearchFacetParameters searchFacets, int offset, int numberOfResults, final SearchAuthorizationCheckContext authorizationContext) {
      LTRParams ltrParams = createLTRParams(sortType, null, authorizationContext);
      SearchResult<CommonSearchResultModel> searchResult
         = jucoSearch(searchString, filterTypes, sortType, searchContext, additionalFilter, searchFacets, offset, numberOfResults, authorizationContext, false, null, ltrParams);
      return convert(searchResult, searchContext, false, null, authorizationContext);
   }

   @Nonnull
   protected abstract SearchResult<FederatedSearchResultEntry> convertFederated(
      @Nonnull final SearchResult<CommonSearchResultModel> searchResult,
      @Nullable final SearchContextModel searchContextModel,
      final boolean navigatorSearch,
      @Nullable final EntityType navigatorRootEntityType,
      @Nonnull final SearchAuthorizationCheckContext authorizationContext);

   @Nonnull
   protected abstract SearchResult<FederatedSearchResultEntry> convert(@Nonnull final SearchResult<CommonSearchResultModel> searchResult, @Nullable final SearchContextModel searchContextModel,
                                                                       final boolean navigatorSearch, final EntityType navigatorRootEntityType,
                                                                       @Nonnull final SearchAuthorizationCheckContext authorizationContext);

   /**
    * Joins the elements with the delimiter between them; for example, ["a","b","c"] with ", "
    * gives "a, b, c". A null or empty collection gives null, not an empty string, and a null
    * element is appended as the text "null".
    */
   protected String concat(final Collection<String> elements, final String delimiter) {
      if (null != elements && !elements.isEmpty()) {
         final StringBuffer result = new StringBuffer();
         final Iterator<String> iterator = elements.iterator();
         while (iterator.hasNext()) {
            final String element = iterator.next();
            result.append(element);
            if (iterator.hasNext()) {
               result.append(delimiter);
            }
         }
         return result.toString();
      }
      return null;
   }

   @Override
   public SearchResult<SuggestModel<?, ?>> suggest(final String searchString, final SearchContextModel searchContext, final ImmutableSet<? extends FilterType> filterTypes,
                                                   final SortType sortType, final Collection<SubFilter> additionalFilter, final int offset, final int numberOfResults,
                                                   final SearchAuthorizationCheckContext authorizationContext) {
      // Same rule as search reranking, but checked against the separate SUGGEST_USE_LTR
      // permission. Suggestions never extract features or publish tracking data.
      boolean useLTRReRank = _settings.getLearnToRankEnabled() == LearnToRankToggleValue.ENABLED
                             && sortType == SortType.RELEVANCE
                             && authorizationContext.may(StaticAction.SUGGEST_USE_LTR);
      final QueryResponse response = querySuggestedElements(searchString, searchContext, filterTypes, sortType, additionalFilter, offset, numberOfResults, useLTRReRank,
                                                            authorizationContext);
      return convertToSuggestModelSearchResult(response, authorizationContext);
   }

   /**
    * Null response or missing result list gives SearchResult.empty(). Unlike toSearchResult,
    * highlighting is always applied, and no facets are read. The hit count is Solr's total, while
    * the list holds what getSuggestModels builds from this page.
    */
   @Nonnull
   protected SearchResult<SuggestModel<?, ?>> convertToSuggestModelSearchResult(@Nullable final QueryResponse response, @Nonnull final SearchAuthorizationCheckContext authorizationContext) {
      if (null == response) {
         return SearchResult.empty();
      }
      SolrDocumentList results = response.getResults();
      if (null == results) {
         return SearchResult.empty();
      }
      List<CommonSearchResultModel> commonSearchResultModels = response.getBeans(CommonSearchResultModel.class);
      addHighlighting(response, commonSearchResultModels);
      ImmutableList<SuggestModel<?, ?>> suggestResults = getSuggestModels(commonSearchResultModels, authorizationContext);
      return new SearchResult<>((int) results.getNumFound(), suggestResults);
   }

   @Override
   public ListAndCount<PersonSuggest> getPotentialReviewersForEntityByReviewStage(EntityId entityId, int reviewStage, int offset, int numberOfResults,
                                                                                  SearchAuthorizationCheckContext authorizationContext) {
      DBEntity entity = _entityService.getByIdNotNull(entityId);
      EntityVersionReviewerConfig reviewerConfig = _entityConfigService.getVersionReleaseReviewerConfig(entity.getType());

      SubFilter reviewerOrFilter;
      // Stages with predefined reviewer roles filter by those roles. Otherwise candidates are
      // whoever may perform the become-version-reviewer action on the entity. Either builder may
      // return null, in which case the profile search runs without an added filter.
      if (reviewerConfig.hasPredefinedReviewerRolesForStage(reviewStage)) {
         reviewerOrFilter = getSubFilterForReviewStageRoles(entityId, reviewStage);
      } else {
         reviewerOrFilter = getSubFilterForStaticEntityAction(entityId, StaticEntityAction.ENTITY_BECOME_VERSION_REVIEWER);
      }
      return getPotentialMatchesBySubFilter(reviewerOrFilter, offset, numberOfResults, authorizationContext);
   }

   @Override
   public ListAndCount<PersonSuggest> getPotentialAuthorsForEntity(EntityId entityId, int offset, int numberOfResults, SearchAuthorizationCheckContext authorizationContext) {
      SubFilter orFilter = getSubFilterForStaticEntityAction(entityId, StaticEntityAction.ENTITY_BECOME_VERSION_AUTHOR);
      return getPotentialMatchesBySubFilter(orFilter, offset, numberOfResults, authorizationContext);
   }

   /**
    * Lists profiles alphabetically with no facets and LTR off. A null filter means no additional
    * filter is passed. Suggestions that PERSON_SUGGEST maps to null are dropped, and the rest are
    * re-sorted by name within this page only. The count is the search's total, so it can exceed
    * the returned list's size.
    */
   @Nonnull
   private ListAndCount<PersonSuggest> getPotentialMatchesBySubFilter(@Nullable final SubFilter orSubFilter, final int offset, final int numberOfResults,
                                                                      @Nonnull final SearchAuthorizationCheckContext authorizationContext) {
      ArrayList<SubFilter> additionalFilter = orSubFilter != null ? Lists.newArrayList(orSubFilter) : null;

      SearchResult<CommonSearchResultModel> searchResult = jucoSearch(null, ImmutableSet.of(StaticFilterType.PROFILES), SortType.ALPHABETICAL, null, additionalFilter,
                                                                      StaticSearchFacetParameters.NO_FACETS, offset, numberOfResults, authorizationContext, false, null, LTRParams.ltrDisabled());
      ImmutableList<SuggestModel<?, ?>> suggestModels = getSuggestModels(searchResult.getResults(), authorizationContext);
      ImmutableList<PersonSuggest> suggestions = ImmutableList.copyOf(Iterables.filter(
         Lists.transform(suggestModels, SuggestModel.PERSON_SUGGEST), Predicates.notNull()
      ));
      return new ListAndCount<>(searchResult.getNumberOfResults(), SuggestModel.SUGGEST_NAME_ORDERING.sortedCopy(suggestions));
   }

   @Override
   public SubFilter getSubFilterForStaticEntityAction(EntityId entityId, Action staticAction) {
      ImmutableSet<Action> actions = ImmutableSet.of(staticAction);
      PersonIndependentAuthorizationContext authorizationContext = _authorizationContextProvider.getPersonIndependentAuthorizationContext();
      // Asks the person-independent authorization context which roles allow this action on this
      // entity. If the entity has no entry, an empty multimap stands in, and the result is then
      // null.
      ImmutableSetMultimap<Action, Role> neededRoles = MoreObjects.firstNonNull(
         authorizationContext.neededRolesForActions(ImmutableSetMultimap.of(entityId, staticAction)).get(entityId),
         ImmutableSetMultimap.of()
      );

      ImmutableSet.Builder<Role> roleSet = ImmutableSet.builder();
      roleSet.addAll(neededRoles.values());

      // Returns a mutable HashSet, so the static-role filter can be added to the same set below.
      Set<SubFilter> subFilter = getSubFilterForRoles(entityId, roleSet.build());

      // add static roles, if it's not trivial
      if (!neededRoles.containsValue(StaticPredefinedRole.LOGGED_IN)) {
         // A needed LOGGED_IN role means any logged-in user qualifies. In that case no role filter
         // is added, and getSubFilterForRoles also adds nothing.
         ImmutableSet<Role> staticRoles = RolesSearchServiceImpl.getStaticRoles(neededRoles, actions);
         if (!staticRoles.isEmpty()) {
            subFilter.add(new PersonRoleSubFilter(AuthorityUtil.names(staticRoles)));
         }
      }

      if (!subFilter.isEmpty()) {
         // Two or more filters are combined with OR. A single filter is returned bare, and none
         // gives null. For example, needed roles ENTITY_MEMBER and CO_ADMIN yield an OrSubFilter
         // over the member and co-admin filters.
         return subFilter.size() > 1 ? new OrSubFilter(subFilter) : subFilter.stream().findFirst().get();
      } else {
         return null;
      }
   }

   /**
    * Maps predefined entity roles to structural filters on the given entity. CO_ADMIN and
    * ENTITY_CO_ADMIN both map to one co-admin filter, and any other role is ignored here. When
    * LOGGED_IN is among the roles, the set stays empty. The returned set is mutable and owned by
    * the caller.
    */
   @Nonnull
   private Set<SubFilter> getSubFilterForRoles(@Nonnull final EntityId entityId, @Nonnull final ImmutableSet<Role> neededRoles) {
      Set<SubFilter> subFilter = Sets.newHashSet();

      if (!neededRoles.contains(StaticPredefinedRole.LOGGED_IN)) {
         // build filters for roles
         if (neededRoles.contains(StaticPredefinedRole.ENTITY_MEMBER)) {
            subFilter.add(new EntityMemberSubFilter(ImmutableSet.of(entityId)));
         }
         if (neededRoles.contains(StaticPredefinedRole.ENTITY_MEMBER_OF_PARENT)) {
            subFilter.add(new InheritMemberSubFilter(entityId));
         }
         if (neededRoles.contains(StaticPredefinedRole.ENTITY_ADMIN_OF_PARENT)) {
            subFilter.add(new InheritAdminSubFilter(entityId));
         }
         if (neededRoles.contains(StaticPredefinedRole.CO_ADMIN) || neededRoles.contains(StaticPredefinedRole.ENTITY_CO_ADMIN)) {
            subFilter.add(new CoadminSubFilter(entityId));
         }

      }

      return subFilter;
   }

   /**
    * Combines the structural filters for the stage's roles with one person-role filter naming
    * every role that is not a StaticRole. The result is always wrapped in OrSubFilter, even for a
    * single filter, and is null when nothing applies. For example, stage roles ENTITY_MEMBER and a
    * non-static role R give OR(member of entity, has role R).
    */
   @Override
   public SubFilter getSubFilterForReviewStageRoles(EntityId entityId, int stageIndex) {
      DBEntity entity = _entityService.getByIdNotNull(entityId);
      EntityVersionReviewerConfig reviewerConfig = _entityConfigService.getVersionReleaseReviewerConfig(entity.getType());

      ImmutableSet<Role> rolesForStage = reviewerConfig.getReviewers().get(stageIndex);
      Set<SubFilter> subFilter = getSubFilterForRoles(entityId, rolesForStage);

      Iterable<Role> filteredRoles = Iterables.filter(rolesForStage, Predicates.not(Predicates.instanceOf(StaticRole.class)));
      if (!Iterables.isEmpty(filteredRoles)) {
         subFilter.add(new PersonRoleSubFilter(AuthorityUtil.names(filteredRoles)));
      }

      return !subFilter.isEmpty() ? new OrSubFilter(subFilter) : null;
   }

   @Nonnull
   protected abstract QueryResponse querySuggestedElements(@Nullable final String searchString, @Nullable final SearchContextModel searchContext,
                                                           @Nonnull final ImmutableSet<? extends FilterType> filterTypes, @Nullable final SortType sortType,
                                                           @Nullable final Collection<SubFilter> additionalFilter, final int offset, final int numberOfResults, final boolean useLTRReRank,
                                                           @Nonnull final SearchAuthorizationCheckContext authorizationContext);

   /**
    * Receives the SearchAuthorizationCheckContext callers pass, which this signature requires to
    * be an AuthorizationCheckContextWithUserId.
    */
   @Nonnull
   protected abstract ImmutableList<SuggestModel<?, ?>> getSuggestModels(final Collection<CommonSearchResultModel> searchResults,
                                                                         final AuthorizationCheckContextWithUserId authorizationContext);

   /**
    * Appends a filter query for each {@link SubFilter} of the given list that yields a criterion.
    *
    * @param query         - the solr query
    * @param subfilterList - the subfilter list
    */
   protected void appendSubFilterQuery(@Nonnull final SolrQuery query, @Nullable final Iterable<? extends SubFilter> subfilterList) {
      // Null or empty input adds nothing. The iterable is iterated again by the loop below, so it
      // must allow repeated iteration.
      if ((null == subfilterList) || !subfilterList.iterator().hasNext()) {
         return;
      }

      // Built once per call with the currently searchable dynamic attributes, then reused for
      // every subfilter.
      SubFilterToSearchCriterionVisitor subfilterToSearchCriterionVisitor = new SubFilterToSearchCriterionVisitor(_entityConfigService.getSearchableDynamicAttributes());

      for (SubFilter subfilter : subfilterList) {
         Criterion filter = subfilter.accept(subfilterToSearchCriterionVisitor);
         // Subfilters the visitor cannot express as a criterion are skipped rather than failing
         // the query.
         if (filter == null) {
            continue;
         }
         final FilterQueryCriteria filterQueryCriteria = new FilterQueryCriteria(filter);

         ImmutableList<String> tags = FilterTagResolver.INSTANCE.getSubFilterTags(subfilter);
         if (!CollectionUtil.isEmpty(tags)) {
            // Solr's tag local parameter names this filter query, so facet requests can exclude it
            // by that tag.
            filterQueryCriteria.addLocalParam(new LocalParam("tag", tags));
         }

         query.addFilterQuery(new String[]{ filterQueryCriteria.toSolrQuery() });

      }
   }

   /**
    * If ALL is requested, the result is every allowed type except ALL itself; otherwise it is the
    * requested types that are also allowed. For example, request {ALL} against allowed {ALL,
    * PROFILES, E} gives {PROFILES, E}, and request {PROFILES, X} gives {PROFILES}. Both results
    * are live Guava views over the underlying sets.
    */
   @Nonnull
   protected Set<? extends FilterType> getAvailableFilterTypes(@Nonnull final Set<? extends FilterType> filterTypes,
                                                               final boolean isNavigatorSearch,
                                                               @Nullable final EntityType navigatorRootEntityType) {
      final Set<? extends FilterType> allowedFilterTypes = getAllowedFilterTypes(isNavigatorSearch, navigatorRootEntityType);
      if (filterTypes.contains(StaticFilterType.ALL)) {
         return Sets.filter(allowedFilterTypes, Predicates.not(Predicates.equalTo(StaticFilterType.ALL)));
      }
      return Sets.intersection(filterTypes, allowedFilterTypes);
   }

   @Override
   public Set<? extends FilterType> getAllowedFilterTypes(final boolean isNavigatorSearch, @Nullable final EntityType navigatorRootEntityType) {
      Set<FilterType> allowedFilterTypes = _filterConfiguration.getOrderedFilterTypes();
      // The hierarchy restriction applies only when both a navigator search and a root type are
      // given. The intersection keeps the configured order of the first set.
      if (isNavigatorSearch && navigatorRootEntityType != null) {
         final ImmutableSet<FilterType> hierarchyFilterTypes = _entityConfigService.getHierarchyFilterTypes(navigatorRootEntityType);
         allowedFilterTypes = Sets.intersection(allowedFilterTypes, hierarchyFilterTypes);
      }
      return allowedFilterTypes;
   }

   @Nonnull
   protected ImmutableSet<SearchFacet> getSearchFacetsForFilter(@Nonnull final Set<? extends FilterType> selectedFilter, @Nonnull final SearchConfigurationProvider searchConfigurationProvider) {
      ImmutableSet.Builder<SearchFacet> builder = ImmutableSet.builder();
      // Static facets come first, then the dynamic facets of the selected types. With no selection
      // or ALL, each facet decides through applyWithoutFilterType. Otherwise a facet is kept when
      // it applies to at least one selected type.
      for (final SearchFacet facet : Iterables.concat(Arrays.asList(StaticSearchFacet.values()), getDynamicSearchFacets(selectedFilter))) {
         boolean applyForSelectedFilterType = (selectedFilter.isEmpty() || selectedFilter.contains(StaticFilterType.ALL))
                                              ? facet.applyWithoutFilterType(searchConfigurationProvider)
                                              : Iterables.any(selectedFilter, facet.applyForFilterType(searchConfigurationProvider));
         if (applyForSelectedFilterType) {
            builder.add(facet);
         }
      }
      return builder.build();
   }

   /**
    * A profile chosen in the context takes precedence over the current user. Null is returned only
    * when neither exists.
    */
   @CheckForNull
   private static PersonId getContextPersonId(@Nullable final SearchContextModel context, @Nullable final PersonId currentUserId) {
      ProfileId profileId = (context != null) ? context.getContextProfileId() : null;
      return (profileId != null) ? profileId.asPersonId() : currentUserId;
   }

   @Nonnull
   protected static ImmutableSet<SearchFacet> getSearchContextSearchFacets(@Nullable final SearchContextModel selectedSearchContext, @Nullable final PersonId currentUserId) {
      EntityId entityId = (selectedSearchContext != null) ? selectedSearchContext.getContextEntityId() : null;
      PersonId contextPersonId = getContextPersonId(selectedSearchContext, currentUserId);
      // Asks for a facet for each SearchContext value with the context entity and person. Null
      // results are dropped, and the rest are collected into a set.
      return FluentIterable
         .from(Arrays.asList(SearchContext.values()))
         .transform(SearchContextFacet.forContextFunction(entityId, contextPersonId))
         .filter(Predicates.notNull())
         .toSet();
   }

   @Nonnull
   protected ImmutableSet<SearchFacet> getFilterTypeSearchFacets(@Nonnull final ImmutableSet<FilterType> availableFilterTypes,
                                                                 @Nullable final SearchContextModel selectedSearchContext, @Nullable final PersonId currentUserId) {
      PersonId contextPersonId = getContextPersonId(selectedSearchContext, currentUserId);
      // Filter-type counts are restricted to the context person only in a my-content context.
      // Otherwise the restriction argument is null.
      boolean isMyContext = selectedSearchContext != null && selectedSearchContext.getSelectedContext().isMyContentContext();
      return toSearchFacets(availableFilterTypes, (isMyContext) ? contextPersonId : null);
   }

   @Nonnull
   protected ImmutableSet<SearchFacet> getDynamicSearchFacets(@Nonnull final Set<? extends FilterType> selectedFilter) {
      // Each selected type goes through the visitor below; the per-type facet sets are
      // concatenated and deduplicated into one set.
      return FluentIterable.from(selectedFilter).transformAndConcat(_filterTypeToSearchFacetVisitor).toSet();
   }

   /**
    * Entity types get a facet per facettable dynamic attribute, plus a status facet when the
    * entity config enables it. Profiles get a facet per facetable profile attribute. Every other
    * filter type gets none.
    */
   private final FilterTypeVisitor.FilterTypeVisitorFunction<ImmutableSet<? extends SearchFacet>> _filterTypeToSearchFacetVisitor = new FilterTypeVisitor.FilterTypeVisitorFunction<ImmutableSet<? extends SearchFacet>>() {

      @Override
      public ImmutableSet<? extends SearchFacet> visitDefault() {
         return ImmutableSet.of();
      }

      @Override
      public ImmutableSet<SearchFacet> visitEntity(final EntityType entityType) {
         final ImmutableSet.Builder<SearchFacet> result = ImmutableSet.builder();
         for (final DynamicAttributeConfig dynamicEntityAttributeConfig : _entityConfigService.getFacettableDynamicAttributesForType(entityType)) {
            result.add(new EntityDynamicAttributeSearchFacet(dynamicEntityAttributeConfig.getId(), entityType));
         }
         if (_entityConfigService.showEntityStatusSearchFilter(entityType)) {
            result.add(new EntityStatusSearchFacet(entityType));
         }
         return result.build();
      }

      @Override
      public ImmutableSet<SearchFacet> visitProfiles() {
         ImmutableSet.Builder<SearchFacet> builder = new ImmutableSet.Builder<>();
         ImmutableCollection<ProfileAttributeConfiguration> allAttributeConfigurations = _profileReadDataService.getAttributesConfiguration().getAllAttributeConfigurations();
         for (ProfileAttributeConfiguration pac : allAttributeConfigurations) {
            if (ProfileAttributeSearchType.isFacetable(pac)) {
               builder.add(new ProfileAttributeSearchFacet(pac.getName()));
            }
         }
         return builder.build();
      }

   };

   /**
    * Entity types whose duration option is OFF get one facet. Other entity types get separate PAST
    * and FUTURE facets, which getFilterCount later merges back under one filter type by count
    * type. Non-entity types get one CommonFilterTypeSearchFacet. Every facet carries the
    * my-context user restriction, which may be null.
    */
   @Nonnull
   protected ImmutableSet<SearchFacet> toSearchFacets(@Nonnull final Set<FilterType> filterTypes, @Nullable final PersonId restrictedMyContextUser) {
      return FluentIterable.from(filterTypes).transformAndConcat(new NullPermeableFunction<FilterType, Iterable<SearchFacet>>() {

                                                                    @Override
                                                                    protected Iterable<SearchFacet> applySafe(final FilterType input) {
                                                                       if (input instanceof EntityFilterType) {
                                                                          EntityFilterType filterType = (EntityFilterType) input;
                                                                          EntityType entityType = filterType.getType();
                                                                          EntityDurationTimeOption edto = _entityConfigService.getDurationTimeOption(entityType);
                                                                          if (EntityDurationTimeOption.OFF.equals(edto)) {
                                                                             return ImmutableList.<SearchFacet>of(new EntityFilterTypeSearchFacet(filterType, restrictedMyContextUser));
                                                                          } else {
                                                                             return ImmutableList.<SearchFacet>of(new EntityFilterTypeSearchFacet(filterType, restrictedMyContextUser, FilterTypeCountType.PAST),
                                                                                                                  new EntityFilterTypeSearchFacet(filterType, restrictedMyContextUser, FilterTypeCountType.FUTURE));
                                                                          }
                                                                       }
                                                                       return ImmutableList.<SearchFacet>of(new CommonFilterTypeSearchFacet(input, restrictedMyContextUser));
                                                                    }

                                                                 }
      ).filter(Predicates.notNull()).toSet();
   }

   @Override
   public void trackFeedback(final String searchTrackingId, final String searchResultId, final SearchTrackingAction action,
                             final SortType sortType, final SearchAuthorizationCheckContext authContext) {
      // Anonymous users and non-relevance sorting are ignored. Unlike search tracking, the
      // learn-to-rank toggle is not checked here.
      if (authContext.getUserId() == null || sortType != SortType.RELEVANCE) {
         // no user or not sorted by relevance -> ignore
         return;
      }
      // Search events are published by trackSearchLtr in search(), so a feedback event for this
      // action is dropped with a warning.
      if (action == SearchTrackingAction.USER_PERFORM_SEARCH) {
         LOG.warn("Ignoring search feedback tracking info for action " + SearchTrackingAction.USER_PERFORM_SEARCH);
         return;
      }

      _searchLtrTrackingPublisher.trackFeedback(new SearchLtrFeedbackTrackingInfo(new DateTime(), searchTrackingId, searchResultId, action));
   }

   @Override
   public void optimizeIndex() {
      try {
         LOG.info("triggering index optimization");
         // Both wait flags are false, so the call returns without waiting for the flush or a new
         // searcher. Failures are logged and not rethrown.
         _writeSolrServer.optimize(false, false);
      } catch (SolrServerException | IOException e) {
         LOG.error("error when trying to optimize solr index", e);
      }
   }

}
