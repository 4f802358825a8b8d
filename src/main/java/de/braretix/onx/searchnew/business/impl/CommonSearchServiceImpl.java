/*
 * Runs the queries of the search feature against the common Solr index and turns the hits into
 * result badges, suggestions, counts or ids. Search and suggestion requests build one SolrQuery in
 * a fixed order. createQuery sets the main query, the sort and highlighting; filter queries then
 * add visibility, filter types, the search context and sub filters; addLtr may add reranking
 * before executePagingQuery sends it. Hits are grouped by filter type, each group goes to the
 * matching search handler, and inResultOrder puts the entries back in index order. The children
 * queries reuse the visibility and type filters on parent id fields, and updateIndexOf writes
 * loaded documents to the write server and deletes ids that no longer load.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.message.shared.model.ConversationType;
import de.braretix.onx.person.shared.model.PersonType;
import de.braretix.onx.profile.business.ProfileReadDataService;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.searchnew.business.ArticleSearchHandler;
import de.braretix.onx.searchnew.business.ChapterSearchHandler;
import de.braretix.onx.searchnew.business.ChatSearchHandler;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.CommonSearchService;
import de.braretix.onx.searchnew.business.ConversationSearchHandler;
import de.braretix.onx.searchnew.business.DriveDocumentSearchHandler;
import de.braretix.onx.searchnew.business.EntitySearchHandler;
import de.braretix.onx.searchnew.business.PersonSearchHandler;
import de.braretix.onx.searchnew.business.SearchDataService;
import de.braretix.onx.searchnew.business.WikiSearchHandler;
import de.braretix.onx.searchnew.business.WorkstreamSearchHandler;
import de.braretix.onx.searchnew.business.criteria.Criterion;
import de.braretix.onx.searchnew.business.criteria.FilterQueryCriteria;
import de.braretix.onx.searchnew.business.criteria.LocalParam;
import de.braretix.onx.searchnew.business.criteria.OrExpression;
import de.braretix.onx.searchnew.business.criteria.Restrictions;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.business.model.SearchIndexType;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.CustomSearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypeCountType;
import de.braretix.onx.searchnew.shared.model.FilterTypeVisitor;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchContextModel;
import de.braretix.onx.searchnew.shared.model.SearchFacet;
import de.braretix.onx.searchnew.shared.model.SearchFacetContainsParameters;
import de.braretix.onx.searchnew.shared.model.SearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SearchResultEntry;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SuggestModel;
import de.braretix.onx.searchnew.shared.server.model.SearchTermModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The search of the common Solr index: free text search with facets, suggestions, the children of
 * entities and the maintenance of the index. Every query of a user is restricted to the documents
 * visible to him: those whose visible_for_roles holds one of his static roles or whose
 * visible_for_persons holds his id.
 */
@Service
@ParametersAreNonnullByDefault
public class CommonSearchServiceImpl extends AbstractSearchService implements CommonSearchService {

   /**
    * Logs documents of unknown type, filter types without a handler, and failures while writing
    * the index.
    */
   private static final Logger LOG = LoggerFactory.getLogger(CommonSearchServiceImpl.class);

   /**
    * Number of top documents the learn to rank model reranks.
    */
   private static final int LTR_RERANK_DOCS = 100;

   /**
    * Page size for queries that read all matching ids.
    */
   private static final int ID_QUERY_PAGE_SIZE = 1000;

   /**
    * Solr's match-all query. It is the main query when no search term is left, and of every
    * filter-only query below, whose restrictions all go into filter queries.
    */
   private static final String ALL_DOCUMENTS_QUERY = "*:*";

   /**
    * Loads the index documents for updateIndexOf. The returned map has no entry for an id that
    * could not be loaded, and updateIndexOf decides deletions by that absence.
    */
   @Autowired
   private SearchDataService _searchDataService;

   /**
    * Only read by isSearchFacetContainsSupported, to find a profile attribute configuration by its
    * name.
    */
   @Autowired
   private ProfileReadDataService _profileReadDataService;

   /**
    * Supplies the person independent authorization context that updateIndexOf hands to the data
    * service when it loads documents.
    */
   @Autowired
   private AuthorizationContextProvider _authorizationContextProvider;

   /**
    * From here on, each search handler turns the documents of one filter type into result badges
    * (convert) and suggestions (getSuggestModels). The FilterTypeVisitor in those two methods
    * chooses which handler gets which documents.
    */
   @Autowired
   private EntitySearchHandler _entitySearchHandler;

   @Autowired
   private PersonSearchHandler _personSearchHandler;

   @Autowired
   private WorkstreamSearchHandler _workstreamSearchHandler;

   @Autowired
   private ChatSearchHandler _chatSearchHandler;

   @Autowired
   private ConversationSearchHandler _conversationSearchHandler;

   @Autowired
   private DriveDocumentSearchHandler _driveDocumentSearchHandler;

   @Autowired
   private WikiSearchHandler _wikiSearchHandler;

   @Autowired
   private ChapterSearchHandler _chapterSearchHandler;

   @Autowired
   private ArticleSearchHandler _articleSearchHandler;

   /**
    * The news post and news channel handlers take only the documents, not the authorization
    * context the other handlers receive.
    */
   @Autowired
   private NewsPostSearchHandler _newsPostSearchHandler;

   @Autowired
   private NewsChannelSearchHandler _newsChannelSearchHandler;

   // ---------------------------------------------------------------------------------------------
   // search

   @Override
   protected SearchResult<CommonSearchResultModel> jucoSearch(@Nullable final String searchString, final Set<? extends FilterType> filterTypes,
                                                              @Nullable final SortType sortType, @Nullable final SearchContextModel searchContextModel,
                                                              @Nullable final Iterable<? extends SubFilter> additionalFilter,
                                                              final SearchFacetParameters searchFacetParameters, final int offset, final int numberOfResults,
                                                              final SearchAuthorizationCheckContext authorizationContext, final boolean navigatorSearch,
                                                              @Nullable final EntityType navigatorRootEntityType, final LTRParams ltrParams) {
      // Narrows the requested filter types to those available for this search, navigator or not.
      // With none left, no query is sent and an empty result is returned at once.
      final Set<? extends FilterType> availableFilterTypes = getAvailableFilterTypes(filterTypes, navigatorSearch, navigatorRootEntityType);
      if (availableFilterTypes.isEmpty()) {
         return SearchResult.empty();
      }
      // May be null. addVisibilityFilter and the person-based search contexts then add no person
      // restriction.
      final PersonId userId = authorizationContext.getUserId();
      // true asks for highlighting, but createQuery only turns it on when at least one non-empty
      // search term exists.
      final SolrQuery query = createQuery(searchString, sortType, true);
      // The visibility filter is added without any condition, so every search of this method is
      // limited to documents the user may see, whatever the other filters are.
      addVisibilityFilter(query, authorizationContext);
      addFilterTypeFilter(query, availableFilterTypes);
      addSearchContextFilter(query, searchContextModel, userId, navigatorSearch);
      // Appends the caller's extra sub filters, which may be null.
      appendSubFilterQuery(query, additionalFilter);
      // Adds the learning-to-rank rerank query and feature extraction only as far as the LTR
      // params ask; see addLtr.
      addLtr(query, ltrParams);

      // The facets depend on the kind of facet parameters: one contains facet, the default set,
      // none, or a custom set; see getSearchFacets.
      final ImmutableSet<SearchFacet> searchFacets = getSearchFacets(searchFacetParameters, availableFilterTypes, searchContextModel, userId, navigatorSearch,
                                                                      navigatorRootEntityType);
      // The optional facet search string taken from the facet parameters. An absent value reaches
      // addFacets and the facet visitor as null.
      final Optional<String> facetContains = searchFacetParameters.accept(ExtractHighlightingSearchStringVisitor.INSTANCE);
      // Only a navigator search passes its available filter types on to the facet visitor; every
      // other search passes null.
      addFacets(query, searchFacets, facetContains.orNull(), additionalFilter, userId, searchContextModel, navigatorSearch,
                navigatorSearch ? availableFilterTypes : null);

      // offset and numberOfResults pick the page of documents. The facet counts in the same
      // response cover all matches, not just this page.
      final QueryResponse response = executePagingQuery(query, offset, numberOfResults);
      // Converts the raw response into a result of index models with facet counts. The same
      // facets, sub filters and facet string are needed again to read the facet sections back.
      return toSearchResult(response, true, searchFacets, additionalFilter, facetContains, authorizationContext);
   }

   @Nonnull
   private ImmutableSet<SearchFacet> getSearchFacets(final SearchFacetParameters searchFacetParameters, final Set<? extends FilterType> availableFilterTypes,
                                                     @Nullable final SearchContextModel searchContextModel, @Nullable final PersonId userId,
                                                     final boolean navigatorSearch, @Nullable final EntityType navigatorRootEntityType) {
      // A visitor picks the facets, so each kind of facet parameters maps to exactly one branch
      // below.
      return searchFacetParameters.accept(new SearchFacetParameters.Visitor<ImmutableSet<SearchFacet>>() {

         @Override
         public ImmutableSet<SearchFacet> visitSearchFacetContains(final SearchFacetContainsParameters facetParameters) {
            // Asking for the values of one facet that contain a string computes only that facet.
            return ImmutableSet.of(facetParameters.getSearchFacet());
         }

         @Override
         public ImmutableSet<SearchFacet> visitDefaultFacets() {
            // The type counts cover every allowed type, so the client can show how many hits the
            // other types would give.
            final ImmutableSet<FilterType> allowedFilterTypes = ImmutableSet.copyOf(getAllowedFilterTypes(navigatorSearch, navigatorRootEntityType));
            // Joins three groups: the facets configured for the available filter types, the facets
            // of the search context, and the type count facets over all allowed types.
            return ImmutableSet.<SearchFacet> builder()
                               .addAll(getSearchFacetsForFilter(availableFilterTypes, _searchConfigurationProvider))
                               .addAll(getSearchContextSearchFacets(searchContextModel, userId))
                               .addAll(getFilterTypeSearchFacets(allowedFilterTypes, searchContextModel, userId))
                               .build();
         }

         // No facet is requested, and addFacets then leaves the query without facet parameters.
         @Override
         public ImmutableSet<SearchFacet> visitNoFacets() {
            return ImmutableSet.of();
         }

         @Override
         public ImmutableSet<SearchFacet> visitCustomFacets(final CustomSearchFacetParameters customParameters) {
            // Custom parameters bring their own facet set, which is used unchanged.
            return customParameters.getSearchFacets();
         }
      });
   }

   private void addFacets(final SolrQuery query, final ImmutableSet<SearchFacet> searchFacets, @Nullable final String facetContains,
                          @Nullable final Iterable<? extends SubFilter> additionalFilter, @Nullable final PersonId userId,
                          @Nullable final SearchContextModel searchContextModel, final boolean navigatorSearch,
                          @Nullable final Set<? extends FilterType> navigatorAllowedFilterTypes) {
      // Without facets the query is left untouched, so no facet parameters are sent at all.
      if (searchFacets.isEmpty()) {
         return;
      }
      // The query-wide facet settings are applied once here, before the visitor adds the
      // individual facet fields and facet queries.
      SolrQueryBuilder.setUnlimitedFacet(query);
      // A null sub filter list becomes an empty list for the visitor. The visitor also gets the
      // facettable dynamic attributes, the user and the search context to build its facets.
      final ToSolrFacetVisitor facetVisitor = new ToSolrFacetVisitor(query, _searchConfigurationProvider, facetContains,
                                                                     additionalFilter != null ? additionalFilter : ImmutableList.<SubFilter> of(),
                                                                     _entityConfigService.getFacettableDynamicAttributes(), userId, searchContextModel,
                                                                     navigatorSearch, navigatorAllowedFilterTypes);
      // Each facet adds its own Solr facet parameters to the same query through the visitor.
      for (final SearchFacet searchFacet : searchFacets) {
         searchFacet.accept(facetVisitor);
      }
   }

   /**
    * Builds the main query: every term of the search string must match, either in the field it
    * names or in any query field (weighted by the field's boost). No search string matches all
    * documents.
    */
   @Nonnull
   private SolrQuery createQuery(@Nullable final String searchString, @Nullable final SortType sortType, final boolean highlight) {
      final SolrQuery query = new SolrQuery();
      final ImmutableSetMultimap<EntityType, DynamicAttributeConfig> searchableDynamicAttributes = _entityConfigService.getSearchableDynamicAttributes();
      // A null term collection from the parser is handled like an empty one below.
      final Collection<SearchTermModel> terms = SearchTermParser.parseSearchTerm(searchString, searchableDynamicAttributes);
      final List<Criterion> termCriteria = new ArrayList<>();
      if (terms != null) {
         for (final SearchTermModel term : terms) {
            // A term with an empty search string adds no restriction. If every term is empty, the
            // query falls back to matching all documents.
            if (!term.isSearchStringNotEmpty()) {
               continue;
            }
            // A term that names a field is matched in that field only, without a boost.
            if (term.isFieldNameSelected()) {
               termCriteria.add(Restrictions.eq(term.getFieldName().getFieldName(), term.getSearchString()));
            } else {
               // Otherwise the term may match in any query field. Each alternative carries that
               // field's boost, so a hit in a field with a higher boost raises the relevance score
               // more.
               final OrExpression anyField = Restrictions.or();
               for (final CommonSearchFields field : CommonSearchFields.values()) {
                  if (field.isQueryField()) {
                     anyField.add(Restrictions.eq(field.getFieldName(), term.getSearchString(), field.getBoostFactor()));
                  }
               }
               termCriteria.add(anyField);
            }
         }
      }
      // Example: two non-empty terms, one naming a field and one not, give an AND of that field
      // restriction and an OR over all query fields; no term at all gives *:*.
      final boolean hasTerms = !termCriteria.isEmpty();
      query.setQuery(hasTerms ? Restrictions.and(termCriteria).toSolrQuery() : ALL_DOCUMENTS_QUERY);
      // Whether terms exist decides the default sort: relevance for a term search, activity
      // otherwise.
      applySort(query, sortType, hasTerms);
      // Highlighting is only asked for when terms exist, because a match-all query has nothing to
      // highlight. Require field match makes Solr highlight a field only if the query matched in
      // that same field.
      if (highlight && hasTerms) {
         query.setHighlight(true);
         query.setHighlightRequireFieldMatch(true);
         for (final CommonSearchFields field : CommonSearchFields.values()) {
            if (field.isQueryField()) {
               query.addHighlightField(field.getFieldName());
            }
         }
      }
      return query;
   }

   /**
    * Adds the primary sort for the given or default sort type, then the id as the final tie
    * breaker.
    */
   private static void applySort(final SolrQuery query, @Nullable final SortType sortType, final boolean hasTerms) {
      // Example: null with terms gives score descending, then id ascending; null without terms
      // gives modify date descending, then id ascending.
      final SortType effectiveSortType = sortType != null ? sortType : (hasTerms ? SortType.RELEVANCE : SortType.ACTIVITY);
      // A sort type not listed below adds no primary sort, which leaves only the id order.
      switch (effectiveSortType) {
         case RELEVANCE:
            query.addSort("score", SolrQuery.ORDER.desc);
            break;
         case ALPHABETICAL:
            query.addSort(CommonSearchFields.NAME_SORT.getFieldName(), SolrQuery.ORDER.asc);
            break;
         case ACTIVITY:
            query.addSort(CommonSearchFields.MODIFY_DATE.getFieldName(), SolrQuery.ORDER.desc);
            break;
         case TIME_ASCENDING:
            query.addSort(CommonSearchFields.START_DATE.getFieldName(), SolrQuery.ORDER.asc);
            break;
         case TIME_DESCENDING:
            query.addSort(CommonSearchFields.START_DATE.getFieldName(), SolrQuery.ORDER.desc);
            break;
         case PUBLICATION_DATE:
            query.addSort(CommonSearchFields.PUBLICATION_DATE.getFieldName(), SolrQuery.ORDER.desc);
            break;
         // The expiration date sorts ascending, so the soonest to expire comes first, while the
         // publication date above sorts descending with the newest first.
         case EXPIRATION_DATE:
            query.addSort(CommonSearchFields.EXPIRATION_DATE.getFieldName(), SolrQuery.ORDER.asc);
            break;
      }
      // The id makes the order of equal documents stable across pages.
      query.addSort(CommonSearchFields.ID.getFieldName(), SolrQuery.ORDER.asc);
   }

   /**
    * Restricts the query to the documents the user may see: one of his static roles or his own id
    * is among the document's visibilities.
    */
   private void addVisibilityFilter(final SolrQuery query, final SearchAuthorizationCheckContext authorizationContext) {
      // Both restrictions go into one OR, so either a matching role or the user's own id is enough
      // to see a document.
      final OrExpression visibility = Restrictions.or();
      // The role values pass through the builder's escaping function before they enter the query.
      final ImmutableSet<String> roles = authorizationContext.getStaticUserRolesForSearchQuery();
      if (!roles.isEmpty()) {
         visibility.add(Restrictions.eq(CommonSearchFields.VISIBLE_FOR_ROLES.getFieldName(), roles, SolrQueryBuilder.ESCAPE_QUERY_CHARS));
      }
      // Without a user id only the role visibility applies.
      final PersonId userId = authorizationContext.getUserId();
      if (userId != null) {
         visibility.add(Restrictions.eq(CommonSearchFields.VISIBLE_FOR_PERSONS.getFieldName(), userId.getId()));
      }
      // Added as a filter query, so it restricts matches without changing the score, and Solr can
      // cache it apart from the main query.
      query.addFilterQuery(new FilterQueryCriteria(visibility).toSolrQuery());
   }

   private static void addFilterTypeFilter(final SolrQuery query, final Iterable<? extends FilterType> filterTypes) {
      // The filter carries the default type tag, so a facet can refer to it by that tag. A null
      // from the builder leaves the query without a type filter.
      final FilterQueryCriteria typeFilter = SolrQueryBuilder.createFilterTypeFilterQuery(filterTypes, FilterTagResolver.DEFAULT_TYPE_TAG);
      if (typeFilter != null) {
         query.addFilterQuery(typeFilter.toSolrQuery());
      }
   }

   /**
    * Restricts the query to the selected search context. In a navigator search the type facets
    * apply the entity context themselves, so only the document filter is added here.
    */
   private void addSearchContextFilter(final SolrQuery query, @Nullable final SearchContextModel searchContextModel, @Nullable final PersonId userId,
                                       final boolean navigatorSearch) {
      // With no model, or no selected context, there is no context restriction.
      if (searchContextModel == null || searchContextModel.getSelectedContext() == null) {
         return;
      }
      // May be null; the two entity contexts then add nothing.
      final EntityId contextEntityId = searchContextModel.getContextEntityId();
      // The content owner is the person of the profile in context if there is one, else the user
      // himself.
      final PersonId contextPersonId = searchContextModel.getContextProfileId() != null ? searchContextModel.getContextProfileId().asPersonId() : userId;
      // Each context kind returns its criterion, or null when it needs no restriction or cannot
      // build one.
      final Criterion criterion = searchContextModel.getSelectedContext().accept(new SearchContext.Visitor<Criterion>() {

         @Override
         public Criterion visitEntirePlatform() {
            // The whole platform needs no restriction beyond visibility.
            return null;
         }

         @Override
         public Criterion visitSubscription() {
            // Subscription, member and admin contexts always use the user himself, never the
            // profile in context. A null user yields null and so no restriction.
            return personCriterion("subscriber_ids", userId);
         }

         @Override
         public Criterion visitMember() {
            return personCriterion("member_ids", userId);
         }

         @Override
         public Criterion visitAdmin() {
            return personCriterion("admin_ids", userId);
         }

         @Override
         public Criterion visitMyContent() {
            // Without a profile in context and without a user, there is nobody whose content could
            // be shown.
            if (contextPersonId == null) {
               return null;
            }
            // Example: a user on his own profile, or with no profile in context, filters on
            // my_content_person_ids with his id; on another person's profile the filter is on
            // user_content_person_ids with that person's id.
            return personCriterion(contextPersonId.equals(userId) ? "my_content_person_ids" : "user_content_person_ids", contextPersonId);
         }

         @Override
         public Criterion visitEntity() {
            // Direct parent ids match only the immediate children of the context entity. The next
            // context uses all parent ids and so reaches the whole subtree.
            return contextEntityId != null ? Restrictions.eq(CommonSearchFields.DIRECT_PARENT_IDS.getFieldName(), contextEntityId.asString()) : null;
         }

         @Override
         public Criterion visitEntityAndSubEntities() {
            return contextEntityId != null ? Restrictions.eq(CommonSearchFields.PARENT_IDS.getFieldName(), contextEntityId.asString()) : null;
         }
      });
      // A null criterion from any branch leaves the query without a context filter.
      if (criterion == null) {
         return;
      }
      final FilterQueryCriteria contextFilter = new FilterQueryCriteria(criterion);
      // The tag names this filter query, so a facet definition can exclude it through Solr's ex
      // local param.
      contextFilter.addLocalParam(new LocalParam("tag", FilterTagResolver.DEFAULT_CONTEXT_TAG));
      query.addFilterQuery(contextFilter.toSolrQuery());
   }

   @CheckForNull
   private static Criterion personCriterion(final String fieldName, @Nullable final PersonId personId) {
      // The person id becomes its compound search string and is escaped for the query. A null
      // person gives null, so callers add nothing.
      return personId != null ? Restrictions.eq(fieldName, ClientUtils.escapeQueryChars(CompoundId.of(personId).toSearchString())) : null;
   }

   private void addLtr(final SolrQuery query, final LTRParams ltrParams) {
      // Reranking uses Solr's ltr rank query: the top LTR_RERANK_DOCS documents of the first pass
      // are rescored by the model, and the others keep their order.
      if (ltrParams.isUseLTRReRank()) {
         final String modelName = _ltrSearchConfiguration.getJustSearchModelStoreName();
         // Without a configured model name the rerank flag has no effect.
         if (modelName != null) {
            query.set("rq", "{!ltr model=" + modelName + " reRankDocs=" + LTR_RERANK_DOCS + "}");
         }
      }
      // Features are only extracted when a feature store is named.
      if (ltrParams.isExtractLTRFeatures() && ltrParams.getFeatureStoreName() != null) {
         // Returns all stored fields and the score, plus the LTR features field. Each ']' in the
         // features field expression gets ' store=<name>' inserted before it, which adds the store
         // as a local param.
         query.setFields("*", "score", CommonSearchResultModel.LTR_FEATURES.replace("]", " store=" + ltrParams.getFeatureStoreName() + "]"));
      }
   }

   // ---------------------------------------------------------------------------------------------
   // conversion of the index documents to badges and suggestions

   @Override
   protected SearchResult<FederatedSearchResultEntry> convertFederated(final SearchResult<CommonSearchResultModel> searchResult,
                                                                       @Nullable final SearchContextModel searchContextModel, final boolean navigatorSearch,
                                                                       @Nullable final EntityType navigatorRootEntityType,
                                                                       final SearchAuthorizationCheckContext authorizationContext) {
      // Federated results use exactly the same conversion as a normal search.
      return convert(searchResult, searchContextModel, navigatorSearch, navigatorRootEntityType, authorizationContext);
   }

   @Override
   protected SearchResult<FederatedSearchResultEntry> convert(final SearchResult<CommonSearchResultModel> searchResult,
                                                              @Nullable final SearchContextModel searchContextModel, final boolean navigatorSearch,
                                                              @Nullable final EntityType navigatorRootEntityType,
                                                              final SearchAuthorizationCheckContext authorizationContext) {
      // An empty page keeps the total count, the filter counts and the facet counts of the result.
      if (searchResult.isEmpty()) {
         return new SearchResult<>(searchResult.getNumberOfResults(), ImmutableList.<FederatedSearchResultEntry> of(), searchResult.getFilterCount(),
                                   searchResult.getFacetCounts());
      }
      final ImmutableList<CommonSearchResultModel> results = searchResult.getResults();
      // The order of this map does not shape the output, because inResultOrder reads it by key.
      final Map<CompoundId, FederatedSearchResultEntry> badges = new LinkedHashMap<>();
      // Each group holds all documents of one filter type and goes to one handler in a single
      // call.
      for (final Map.Entry<FilterType, Collection<CommonSearchResultModel>> group : groupByFilterType(results).asMap().entrySet()) {
         final Collection<CommonSearchResultModel> models = group.getValue();
         // Dispatches on the filter type. A type without a handler logs a warning and yields no
         // entries.
         badges.putAll(group.getKey().accept(new FilterTypeVisitor<Map<CompoundId, ? extends FederatedSearchResultEntry>>() {

            @Override
            public Map<CompoundId, ? extends FederatedSearchResultEntry> visitDefault() {
               LOG.warn("No search result badge for documents of filter type " + group.getKey());
               return ImmutableMap.of();
            }

            @Override
            public Map<CompoundId, ? extends FederatedSearchResultEntry> visitEntity(final EntityType entityType) {
               // A navigator search shows the results below the navigator root, so the parent badge
               // is left out there.
               return _entitySearchHandler.createSearchResultBadgeModel(models, !navigatorSearch, navigatorRootEntityType, authorizationContext);
            }

            @Override
            public Map<CompoundId, ? extends FederatedSearchResultEntry> visitProfiles() {
               // The person handler is the only one here that also receives the search context
               // model.
               return _personSearchHandler.createSearchResultBadgeModel(models, searchContextModel, authorizationContext);
            }

            @Override
            public Map<CompoundId, ? extends FederatedSearchResultEntry> visitNewsPosts() {
               return _newsPostSearchHandler.createSearchResultBadgeModel(models);
            }

            @Override
            public Map<CompoundId, ? extends FederatedSearchResultEntry> visitNewsChannels() {
               return _newsChannelSearchHandler.createSearchResultBadgeModel(models);
            }

            @Override
            public Map<CompoundId, ? extends FederatedSearchResultEntry> visitMicroblogs() {
               return _workstreamSearchHandler.createSearchResultBadgeModel(models, authorizationContext);
            }

            @Override
            public Map<CompoundId, ? extends FederatedSearchResultEntry> visitChats() {
               return _chatSearchHandler.createSearchResultBadgeModel(models, authorizationContext);
            }

            @Override
            public Map<CompoundId, ? extends FederatedSearchResultEntry> visitConversations() {
               return _conversationSearchHandler.createSearchResultBadgeModel(models, authorizationContext);
            }

            @Override
            public Map<CompoundId, ? extends FederatedSearchResultEntry> visitDocuments() {
               return _driveDocumentSearchHandler.createSearchResultBadgeModel(models, authorizationContext);
            }

            @Override
            public Map<CompoundId, ? extends FederatedSearchResultEntry> visitWiki() {
               return _wikiSearchHandler.createSearchResultBadgeModel(models, authorizationContext);
            }

            @Override
            public Map<CompoundId, ? extends FederatedSearchResultEntry> visitChapter() {
               return _chapterSearchHandler.createSearchResultBadgeModel(models, authorizationContext);
            }

            @Override
            public Map<CompoundId, ? extends FederatedSearchResultEntry> visitArticle() {
               return _articleSearchHandler.createSearchResultBadgeModel(models, authorizationContext);
            }
         }));
      }
      // Handlers may return fewer entries than documents. Those documents are left out, so the
      // page can be shorter than requested while the total count stays the same.
      return new SearchResult<>(searchResult.getNumberOfResults(), inResultOrder(results, badges), searchResult.getFilterCount(), searchResult.getFacetCounts());
   }

   @Override
   protected ImmutableList<SuggestModel<?, ?>> getSuggestModels(final Collection<CommonSearchResultModel> searchResults,
                                                                final AuthorizationCheckContextWithUserId authorizationContext) {
      // Same grouping and dispatch as convert, but the handlers build suggestion models, and the
      // entity handler gets no navigator arguments.
      final Map<CompoundId, SuggestModel<?, ?>> suggestions = new LinkedHashMap<>();
      for (final Map.Entry<FilterType, Collection<CommonSearchResultModel>> group : groupByFilterType(searchResults).asMap().entrySet()) {
         final Collection<CommonSearchResultModel> models = group.getValue();
         suggestions.putAll(group.getKey().accept(new FilterTypeVisitor<Map<CompoundId, ? extends SuggestModel<?, ?>>>() {

            @Override
            public Map<CompoundId, ? extends SuggestModel<?, ?>> visitDefault() {
               LOG.warn("No suggestion for documents of filter type " + group.getKey());
               return ImmutableMap.of();
            }

            @Override
            public Map<CompoundId, ? extends SuggestModel<?, ?>> visitEntity(final EntityType entityType) {
               return _entitySearchHandler.createSearchResultSuggestModel(models, authorizationContext);
            }

            @Override
            public Map<CompoundId, ? extends SuggestModel<?, ?>> visitProfiles() {
               return _personSearchHandler.createSearchResultSuggestModel(models, authorizationContext);
            }

            @Override
            public Map<CompoundId, ? extends SuggestModel<?, ?>> visitNewsPosts() {
               return _newsPostSearchHandler.createSearchResultSuggestModel(models);
            }

            @Override
            public Map<CompoundId, ? extends SuggestModel<?, ?>> visitNewsChannels() {
               return _newsChannelSearchHandler.createSearchResultSuggestModel(models);
            }

            @Override
            public Map<CompoundId, ? extends SuggestModel<?, ?>> visitMicroblogs() {
               return _workstreamSearchHandler.createSearchResultSuggestModel(models, authorizationContext);
            }

            @Override
            public Map<CompoundId, ? extends SuggestModel<?, ?>> visitChats() {
               return _chatSearchHandler.createSearchResultSuggestModel(models, authorizationContext);
            }

            @Override
            public Map<CompoundId, ? extends SuggestModel<?, ?>> visitConversations() {
               return _conversationSearchHandler.createSearchResultSuggestModel(models, authorizationContext);
            }

            @Override
            public Map<CompoundId, ? extends SuggestModel<?, ?>> visitDocuments() {
               return _driveDocumentSearchHandler.createSearchResultSuggestModel(models, authorizationContext);
            }

            @Override
            public Map<CompoundId, ? extends SuggestModel<?, ?>> visitWiki() {
               return _wikiSearchHandler.createSearchResultSuggestModel(models, authorizationContext);
            }

            @Override
            public Map<CompoundId, ? extends SuggestModel<?, ?>> visitChapter() {
               return _chapterSearchHandler.createSearchResultSuggestModel(models, authorizationContext);
            }

            @Override
            public Map<CompoundId, ? extends SuggestModel<?, ?>> visitArticle() {
               return _articleSearchHandler.createSearchResultSuggestModel(models, authorizationContext);
            }
         }));
      }
      // Suggestions come out in the order of the index documents, not grouped by type.
      return inResultOrder(searchResults, suggestions);
   }

   /**
    * Groups the documents by the filter type of their type field; documents of unknown types are
    * logged and dropped.
    */
   @Nonnull
   private static ImmutableListMultimap<FilterType, CommonSearchResultModel> groupByFilterType(final Iterable<CommonSearchResultModel> results) {
      final ImmutableListMultimap.Builder<FilterType, CommonSearchResultModel> result = ImmutableListMultimap.builder();
      for (final CommonSearchResultModel model : results) {
         // The type field is looked up by its name; null means FilterTypes does not know that
         // name.
         final FilterType filterType = FilterTypes.getByTypeName(model.getType());
         if (filterType == null) {
            LOG.warn("Unknown type " + model.getType() + " of search document " + model.getId() + ". Skip it!");
         } else {
            // The multimap keeps each type's documents in result order, and the types in the order
            // they first appear.
            result.put(filterType, model);
         }
      }
      return result.build();
   }

   /**
    * The converted entries in the order of the index documents; documents without an entry (e.g.
    * deleted in the meantime) are left out.
    */
   @Nonnull
   private static <T extends SearchResultEntry> ImmutableList<T> inResultOrder(final Iterable<CommonSearchResultModel> results,
                                                                             final Map<CompoundId, ? extends T> entries) {
      final ImmutableList.Builder<T> result = ImmutableList.builder();
      for (final CommonSearchResultModel model : results) {
         // Entries are keyed by CompoundId, so each document finds its entry whichever handler
         // made it.
         final T entry = entries.get(CompoundId.of(model));
         if (entry != null) {
            result.add(entry);
         }
      }
      return result.build();
   }

   // ---------------------------------------------------------------------------------------------
   // suggestions

   @Override
   protected QueryResponse querySuggestedElements(@Nullable final String searchString, @Nullable final SearchContextModel searchContext,
                                                  final ImmutableSet<? extends FilterType> filterTypes, @Nullable final SortType sortType,
                                                  @Nullable final Collection<SubFilter> additionalFilter, final int offset, final int numberOfResults,
                                                  final boolean useLTRReRank, final SearchAuthorizationCheckContext authorizationContext) {
      // Checked as a search that is not a navigator search and has no root entity type.
      final Set<? extends FilterType> availableFilterTypes = getAvailableFilterTypes(filterTypes, false, null);
      if (availableFilterTypes.isEmpty()) {
         return createEmptyQueryResponse();
      }
      // Same assembly as jucoSearch but without facets, and the context filter is applied as for a
      // search that is not a navigator search.
      final SolrQuery query = createQuery(searchString, sortType, true);
      addVisibilityFilter(query, authorizationContext);
      addFilterTypeFilter(query, availableFilterTypes);
      addSearchContextFilter(query, searchContext, authorizationContext.getUserId(), false);
      appendSubFilterQuery(query, additionalFilter);
      // The caller's rerank flag reaches addLtr through LTR params built here.
      addLtr(query, new LTRParams(null, false, useLTRReRank));
      // The raw response is returned for the caller to convert.
      return executePagingQuery(query, offset, numberOfResults);
   }

   @Override
   public SearchResult<SuggestModel<?, ?>> suggestConversations(@Nullable final String searchString, final SortType sortType, final int offset,
                                                                final int numberOfResults, final SearchAuthorizationCheckContext authorizationContext) {
      // Filter type availability and search context do not apply here.
      final SolrQuery query = createQuery(searchString, sortType, true);
      addVisibilityFilter(query, authorizationContext);
      // Only conversation and profile documents are candidates. The next two filter queries keep
      // only conversations that are not one on one, and only those persons who are chat users. The
      // match-all clause in the person filter is needed because a purely negative clause inside
      // parentheses matches nothing in Solr.
      addFilterTypeFilter(query, ImmutableSet.of(StaticFilterType.CONVERSATIONS, StaticFilterType.PROFILES));
      // One on one conversations are represented by the chat partner instead.
      query.addFilterQuery(new FilterQueryCriteria(Restrictions.not(Restrictions.eq(CommonSearchFields.CONVERSATION_TYPE.getFieldName(),
                                                                                     ConversationType.ONE_ON_ONE.name()))).toSolrQuery());
      // Persons only count as chat partners when they may chat, and the user is no partner of
      // himself.
      query.addFilterQuery("(" + ALL_DOCUMENTS_QUERY + " -" + CommonSearchFields.TYPE.getFieldName() + ":" + PersonType.PERSON.name() + ") OR "
                           + CommonSearchFields.CHAT_USER.getFieldName() + ":true");
      // The user himself is excluded through the escaped compound id of his person; without a user
      // id nobody is excluded.
      final PersonId userId = authorizationContext.getUserId();
      if (userId != null) {
         query.addFilterQuery("-" + CommonSearchFields.ID.getFieldName() + ":" + ClientUtils.escapeQueryChars(CompoundId.of(userId).toSearchString()));
      }
      final QueryResponse response = executePagingQuery(query, offset, numberOfResults);
      // The response is converted straight into suggestion models.
      return convertToSuggestModelSearchResult(response, authorizationContext);
   }

   // ---------------------------------------------------------------------------------------------
   // index

   @Override
   public ImmutableList<CommonSearchResultModel> queryByIds(final Set<? extends GlobalId> ids) {
      // An empty set sends no query.
      if (ids.isEmpty()) {
         return ImmutableList.of();
      }
      final ImmutableList.Builder<CommonSearchResultModel> result = ImmutableList.builder();
      // Ids are sent in chunks of ID_QUERY_PAGE_SIZE so each filter query stays bounded; 2500 ids,
      // for example, give three queries of 1000, 1000 and 500 ids.
      for (final List<? extends GlobalId> partition : Iterables.partition(ids, ID_QUERY_PAGE_SIZE)) {
         final SolrQuery query = new SolrQuery(ALL_DOCUMENTS_QUERY);
         // Each id becomes its compound search string and is escaped before it enters the filter.
         query.addFilterQuery(Restrictions.eq(CommonSearchFields.ID.getFieldName(), partition, (GlobalId id) -> ClientUtils.escapeQueryChars(CompoundId.of(id).toSearchString()))
                                          .toSolrQuery());
         // The rows are set to the chunk size, enough for one document per id of the chunk.
         final QueryResponse response = executePagingQuery(query, 0, partition.size());
         // A response without a result list adds nothing for this chunk.
         if (response.getResults() != null) {
            result.addAll(response.getBeans(CommonSearchResultModel.class));
         }
      }
      return result.build();
   }

   @Override
   public void updateIndexOf(final SetMultimap<SearchableId, SearchIndexType> searchableIdsToUpdate, final boolean withCommit) throws SolrRequestException {
      // With no ids, no request goes to the server.
      if (searchableIdsToUpdate.isEmpty()) {
         return;
      }
      // Documents load under a person independent authorization context; ids that load nothing are
      // missing from the map.
      final ImmutableMap<SearchableId, JucoSolrInputDocument> documents = _searchDataService.load(searchableIdsToUpdate,
                                                                                                 _authorizationContextProvider.getPersonIndependentAuthorizationContext());
      // Ids asked for a full index that no longer load are gone (deleted or not indexable any
      // more), so their documents are removed.
      final List<String> idsToDelete = new ArrayList<>();
      for (final Map.Entry<SearchableId, Collection<SearchIndexType>> entry : searchableIdsToUpdate.asMap().entrySet()) {
         // Example: an id queued with ALL that no longer loads is deleted. An id queued only with
         // other index types that does not load is neither updated nor deleted.
         if (!documents.containsKey(entry.getKey()) && entry.getValue().contains(SearchIndexType.ALL)) {
            idsToDelete.add(CompoundId.ofSearchableId(entry.getKey()).toSearchString());
         }
      }
      try {
         if (!documents.isEmpty()) {
            // The loaded documents are converted to plain Solr input documents and sent in one add
            // request.
            final List<SolrInputDocument> solrDocuments = Lists.newArrayList(Iterables.transform(documents.values(), JucoSolrInputDocument.TO_SOLR_INPUT_DOCUMENT));
            _writeSolrServer.add(solrDocuments);
         }
         // Deletes are sent after the adds. The two sets never overlap, since only ids missing
         // from the loaded documents are deleted.
         if (!idsToDelete.isEmpty()) {
            _writeSolrServer.deleteById(idsToDelete);
         }
         // Without a commit the changes only become visible with a later commit.
         if (withCommit) {
            // The commit waits for the flush and for a new searcher, and is soft or hard as
            // configured.
            _writeSolrServer.commit(true, true, _useSoftCommit);
         }
         LOG.debug("Updated {} and deleted {} search documents", documents.size(), idsToDelete.size());
      } catch (SolrServerException | IOException | RuntimeException e) {
         // Any failure, runtime exceptions from conversion or the client included, is logged and
         // rethrown as SolrRequestException.
         LOG.error("Error occured during updating the search index", e);
         throw new SolrRequestException(e);
      }
   }

   @Override
   public ImmutableSet<FilterType> getAllFilterTypes() {
      // Static filter types come first, then those of the activated entity types; equal values
      // collapse in the set.
      return ImmutableSet.<FilterType> builder()
                         .add(StaticFilterType.values())
                         .addAll(getAllEntityFilterTypes())
                         .build();
   }

   @Override
   public boolean isSearchFacetContainsSupported(final SearchFacet searchFacet) {
      // The visitor decides for each kind of facet; the accessor gives it the configurations it
      // needs to look up.
      return searchFacet.accept(new SearchFacetContainsIsApplicableVisitor(new SearchFacetContainsIsApplicableVisitor.FacetDataAccessor() {

         @Override
         public Optional<DynamicAttributeConfig> getEntityDynamicAttributeConfig(final EntityType entityType, final DynamicAttributeId dynamicAttributeId) {
            // An entity dynamic attribute is found by its id among the facettable attributes of
            // its entity type, and is absent if it is not facettable.
            return FluentIterable.from(_entityConfigService.getFacettableDynamicAttributesForType(entityType)).firstMatch(Identifiables.idEquals(dynamicAttributeId));
         }

         @Override
         public Optional<ProfileAttributeConfiguration> getProfileAttributeConfig(final String name) {
            // A profile attribute is found by exact name among all profile attribute
            // configurations.
            return FluentIterable.from(_profileReadDataService.getAttributesConfiguration().getAllAttributeConfigurations())
                                 .firstMatch(configuration -> name.equals(configuration.getName()));
         }
      }));
   }

   // ---------------------------------------------------------------------------------------------
   // children of entities

   @Override
   public ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> getVisibleChildrenCounts(final SearchAuthorizationCheckContext authorizationContext,
                                                                                                     final Iterable<EntityId> entityIds) {
      // No entities means no query and an empty map.
      if (Iterables.isEmpty(entityIds)) {
         return ImmutableMap.of();
      }
      final SolrQuery query = new SolrQuery(ALL_DOCUMENTS_QUERY);
      addVisibilityFilter(query, authorizationContext);
      // Only the direct children of the given entities are counted.
      query.addFilterQuery(parentFilter(entityIds, false));
      // The facets cover every allowed filter type of a search that is not a navigator search,
      // without a search context.
      final ImmutableSet<FilterType> filterTypes = ImmutableSet.copyOf(getAllowedFilterTypes(false, null));
      final ImmutableSet<SearchFacet> searchFacets = toSearchFacets(filterTypes, null);
      addFacets(query, searchFacets, null, null, authorizationContext.getUserId(), null, false, null);
      // Zero rows are fetched, because only the facet counts are needed.
      final QueryResponse response = executePagingQuery(query, 0, 0);
      if (response.getResults() == null) {
         return ImmutableMap.of();
      }
      // The facet section becomes counts per filter type, each a multiset of count types.
      return getFilterCount(extractFacets(response, searchFacets, null, Optional.<String> absent(), authorizationContext));
   }

   @Override
   public ImmutableMap<EntityId, Long> getVisibleChildrenCountsMappedByEntityId(final SearchAuthorizationCheckContext authorizationContext,
                                                                              final Set<EntityType> filteredEntityTypes, final Set<EntityId> entityIds,
                                                                              final boolean direct) {
      // Entity types without a filter type are dropped, because filter(FilterType.class) skips the
      // null results of the mapping.
      final ImmutableSet<FilterType> filterTypes = FluentIterable.from(filteredEntityTypes).transform(FilterTypes.GET_BY_TYPE).filter(FilterType.class).toSet();
      return getVisibleChildrenCountsMappedByEntityId(authorizationContext, entityIds, direct, filterTypes, ImmutableList.<SubFilter> of());
   }

   /**
    * The boolean tells whether only the direct children are counted (true) or the whole subtree.
    */
   @Override
   public ImmutableMap<EntityId, Long> getVisibleChildrenCountsMappedByEntityId(final SearchAuthorizationCheckContext authorizationContext,
                                                                              final Set<EntityId> restrictedEntityIds, final boolean direct,
                                                                              final Set<FilterType> filterTypes, final Iterable<? extends SubFilter> subFilters) {
      // An empty id set yields an empty map without a query.
      if (restrictedEntityIds.isEmpty()) {
         return ImmutableMap.of();
      }
      final ImmutableMap.Builder<EntityId, Long> result = ImmutableMap.builder();
      // Without filter types no document can match, so every id gets 0 and no query is sent.
      if (filterTypes.isEmpty()) {
         for (final EntityId entityId : restrictedEntityIds) {
            result.put(entityId, 0L);
         }
         return result.build();
      }
      final SolrQuery query = new SolrQuery(ALL_DOCUMENTS_QUERY);
      addVisibilityFilter(query, authorizationContext);
      addFilterTypeFilter(query, filterTypes);
      appendSubFilterQuery(query, subFilters);
      // The facet field matches the parent filter below: direct parent ids for direct children,
      // all parent ids for the whole subtree.
      final String parentField = direct ? CommonSearchFields.DIRECT_PARENT_IDS.getFieldName() : CommonSearchFields.PARENT_IDS.getFieldName();
      // Limits the matches to documents under one of the given entities; !direct turns on the
      // subtree variant.
      query.addFilterQuery(parentFilter(restrictedEntityIds, !direct));
      query.setFacet(true);
      // A limit of -1 returns every parent value, and a min count of 1 drops values without hits.
      query.setFacetLimit(-1);
      query.setFacetMinCount(1);
      // A document lists all its parents in this field, so the facet also counts parents that were
      // not asked for; only the requested ids are read below.
      query.addFacetField(parentField);
      final QueryResponse response = executePagingQuery(query, 0, 0);
      final FacetField facetField = response.getFacetField(parentField);
      final Map<String, Long> counts = new LinkedHashMap<>();
      if (facetField != null && facetField.getValues() != null) {
         for (final FacetField.Count count : facetField.getValues()) {
            counts.put(count.getName(), count.getCount());
         }
      }
      // Example: ids E1 and E2, with a facet giving 3 for E1 and nothing for E2, yield {E1: 3, E2:
      // 0}. The output follows the order of restrictedEntityIds.
      for (final EntityId entityId : restrictedEntityIds) {
         final Long count = counts.get(entityId.asString());
         result.put(entityId, count != null ? count : 0L);
      }
      return result.build();
   }

   @Override
   public Collection<EntityId> getChildrenIds(final EntityId entityId, final Iterable<EntityType> entityTypes, final boolean recursive,
                                              @Nullable final SortType sortType) {
      // There is no visibility filter here, so all children in the index are returned, whoever
      // asks.
      final SolrQuery query = new SolrQuery(ALL_DOCUMENTS_QUERY);
      // recursive selects the subtree parent field instead of the direct parent field.
      query.addFilterQuery(parentFilter(ImmutableSet.of(entityId), recursive));
      addFilterTypeFilter(query, FluentIterable.from(entityTypes).transform(FilterTypes.GET_BY_TYPE).filter(FilterType.class).toSet());
      // There are no search terms, so a null sort type means activity order.
      applySort(query, sortType, false);
      // Ids that do not parse to an EntityId are dropped by filter(EntityId.class).
      return FluentIterable.from(queryAllIds(query)).transform(id -> CompoundId.parseToGlobalIdWithExpectedType(id, EntityId.class)).filter(EntityId.class).toList();
   }

   @Override
   public ListAndCount<EntityId> getVisibleChildrenIds(final SearchAuthorizationCheckContext authorizationContext, final EntityId entityId,
                                                       final Iterable<EntityType> entityTypes, final int offset, final int limit,
                                                       @Nullable final SortType sortType, @Nullable final Iterable<? extends SubFilter> subFilters) {
      final SolrQuery query = new SolrQuery(ALL_DOCUMENTS_QUERY);
      addVisibilityFilter(query, authorizationContext);
      // Only direct children count here.
      query.addFilterQuery(parentFilter(ImmutableSet.of(entityId), false));
      addFilterTypeFilter(query, FluentIterable.from(entityTypes).transform(FilterTypes.GET_BY_TYPE).filter(FilterType.class).toSet());
      appendSubFilterQuery(query, subFilters);
      applySort(query, sortType, false);
      // Only the id field is fetched, since nothing else is read from the documents.
      query.setFields(CommonSearchFields.ID.getFieldName());
      final QueryResponse response = executePagingQuery(query, offset, limit);
      final SolrDocumentList documents = response.getResults();
      // A response without a result list gives a count of zero and no ids.
      if (documents == null) {
         return new ListAndCount<>(0, ImmutableList.<EntityId> of());
      }
      final ImmutableList<EntityId> ids = FluentIterable.from(documents)
                                                        .transform(document -> CompoundId.parseToGlobalIdWithExpectedType((String) document.getFieldValue(CommonSearchFields.ID.getFieldName()), EntityId.class))
                                                        .filter(EntityId.class)
                                                        .toList();
      // The count is the total number of matches, not the page size, narrowed to int.
      return new ListAndCount<>((int) documents.getNumFound(), ids);
   }

   @Override
   @Deprecated
   public ImmutableSet<ItemId> getChildrenOfEntities(final boolean recursive, final Iterable<ItemType> itemTypes, final Set<EntityId> entityIds,
                                                     @Nullable final Criterion criterion) {
      if (entityIds.isEmpty()) {
         return ImmutableSet.of();
      }
      final SolrQuery query = new SolrQuery(ALL_DOCUMENTS_QUERY);
      query.addFilterQuery(parentFilter(entityIds, recursive));
      // The types are combined with OR, so a document matches any one of the requested item types.
      final OrExpression types = Restrictions.or();
      for (final ItemType itemType : itemTypes) {
         // Example: asking for ENTITY adds one type restriction for each activated entity type.
         if (ItemType.ENTITY == itemType) {
            // Entity documents carry their entity type, not the item type.
            for (final FilterType filterType : getAllEntityFilterTypes()) {
               types.add(Restrictions.eq(CommonSearchFields.TYPE.getFieldName(), filterType.getType().name()));
            }
         } else {
            types.add(Restrictions.eq(CommonSearchFields.TYPE.getFieldName(), itemType.name()));
         }
      }
      query.addFilterQuery(new FilterQueryCriteria(types).toSolrQuery());
      // The caller's optional criterion becomes an extra filter query.
      if (criterion != null) {
         query.addFilterQuery(new FilterQueryCriteria(criterion).toSolrQuery());
      }
      // Parse results that are not ItemIds, null included, are dropped by the class filter.
      return FluentIterable.from(queryAllIds(query)).transform(ItemId::parseSafe).filter(ItemId.class).toSet();
   }

   @Override
   public ImmutableSet<FilterType> getAllEntityFilterTypes() {
      // The set keeps the order of the activated entity types; types without a filter type are
      // dropped.
      return FluentIterable.from(_entityConfigService.getOrderedActivatedEntityTypes()).transform(FilterTypes.GET_BY_TYPE).filter(FilterType.class).toSet();
   }

   @Override
   public ImmutableSet<EntityId> findMyContentChildEntities(@Nullable final EntityId entityId, final ImmutableSet<EntityType> entityTypes,
                                                            final SearchAuthorizationCheckContext authorizationCheckContext) {
      final PersonId userId = authorizationCheckContext.getUserId();
      // Without a user there is no own content, and without entity types nothing could match.
      if (userId == null || entityTypes.isEmpty()) {
         return ImmutableSet.of();
      }
      final SolrQuery query = new SolrQuery(ALL_DOCUMENTS_QUERY);
      addVisibilityFilter(query, authorizationCheckContext);
      // A null entity id searches the whole index instead of one entity's subtree.
      if (entityId != null) {
         query.addFilterQuery(parentFilter(ImmutableSet.of(entityId), true));
      }
      addFilterTypeFilter(query, FluentIterable.from(entityTypes).transform(FilterTypes.GET_BY_TYPE).filter(FilterType.class).toSet());
      // personCriterion cannot return null here, because the user id was checked above.
      query.addFilterQuery(personCriterion("my_content_person_ids", userId).toSolrQuery());
      // Ids that do not parse to an EntityId are dropped, and duplicates collapse in the set.
      return FluentIterable.from(queryAllIds(query)).transform(id -> CompoundId.parseToGlobalIdWithExpectedType(id, EntityId.class)).filter(EntityId.class).toSet();
   }

   @Override
   public SearchResult<SuggestModel<?, ?>> findVisibleDirectChildren(final EntityId parentId, final ImmutableSet<FilterType> filterTypes,
                                                                     @Nullable final Iterable<? extends SubFilter> subFilters, @Nullable final SortType sortType,
                                                                     final int offset, final int count, final SearchAuthorizationCheckContext authorizationContext) {
      // The same availability check as a search that is not a navigator search; with no type left
      // an empty result is returned.
      final Set<? extends FilterType> availableFilterTypes = getAvailableFilterTypes(filterTypes, false, null);
      if (availableFilterTypes.isEmpty()) {
         return SearchResult.empty();
      }
      final SolrQuery query = new SolrQuery(ALL_DOCUMENTS_QUERY);
      addVisibilityFilter(query, authorizationContext);
      query.addFilterQuery(parentFilter(ImmutableSet.of(parentId), false));
      addFilterTypeFilter(query, availableFilterTypes);
      appendSubFilterQuery(query, subFilters);
      applySort(query, sortType, false);
      // The page is converted straight into suggestion models.
      return convertToSuggestModelSearchResult(executePagingQuery(query, offset, count), authorizationContext);
   }

   /**
    * A filter on the parents: the direct parents, or with subtree all ancestors.
    */
   @Nonnull
   private static String parentFilter(final Iterable<EntityId> parentIds, final boolean subtree) {
      // subtree picks all ancestor ids, otherwise only the direct parent ids.
      final String field = subtree ? CommonSearchFields.PARENT_IDS.getFieldName() : CommonSearchFields.DIRECT_PARENT_IDS.getFieldName();
      // All ids go into one restriction on the chosen field, each escaped first.
      return new FilterQueryCriteria(Restrictions.eq(field, parentIds, (EntityId id) -> ClientUtils.escapeQueryChars(id.asString()))).toSolrQuery();
   }

   /**
    * Pages through all documents of the query and returns their ids.
    */
   @Nonnull
   private ImmutableList<String> queryAllIds(final SolrQuery query) {
      // Changes the caller's query so that only the id field is fetched.
      query.setFields(CommonSearchFields.ID.getFieldName());
      final ImmutableList.Builder<String> result = ImmutableList.builder();
      int offset = 0;
      long numFound;
      do {
         // Each page starts at the number of ids read so far.
         final QueryResponse response = executePagingQuery(query, offset, ID_QUERY_PAGE_SIZE);
         final SolrDocumentList documents = response.getResults();
         // An empty page ends the loop even if numFound promised more, for example when documents
         // were deleted between pages.
         if (documents == null || documents.isEmpty()) {
            break;
         }
         for (final SolrDocument document : documents) {
            result.add((String) document.getFieldValue(CommonSearchFields.ID.getFieldName()));
         }
         // numFound is read again from each page, so index changes while paging move the end
         // condition.
         numFound = documents.getNumFound();
         // Example: 2500 matches are read at offsets 0, 1000 and 2000; after the third page the
         // offset is 2500 and the loop stops.
         offset += documents.size();
      } while (offset < numFound);
      return result.build();
   }
}
