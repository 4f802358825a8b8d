/*
 * Turns search facets into Solr faceting parameters by appending to one shared SolrQuery, one
 * visit method per facet kind. Range and match-all facets become facet queries; value-list facets
 * become facet fields, and each selected value also gets its own facet query; filter-type facets
 * become a combined criterion wrapped in local params. Nearly every visit first gets exclusion
 * tags for the facet from FilterTagResolver, so the facet is counted with its tagged filters
 * excluded. The constructor captures the selected subfilters, the contains text and the user and
 * navigator context; after that each accept call only adds to the query and never clears earlier
 * additions.
 */
package de.braretix.onx.searchnew.business.impl;

import static com.google.common.base.Strings.isNullOrEmpty;
import static de.braretix.onx.searchnew.business.impl.SolrQueryBuilder.getFacetFieldWithExclusion;
import static de.braretix.onx.searchnew.business.impl.SolrQueryBuilder.getFacetQueryWithExclusion;
import static de.braretix.onx.searchnew.business.impl.SolrQueryBuilder.getGenericFacetQueryWithExclusion;
import static de.braretix.onx.searchnew.business.impl.SolrQueryBuilder.setFacetFieldContains;
import static de.braretix.onx.searchnew.business.impl.SolrQueryBuilder.setFacetFieldLimit;
import static de.braretix.onx.searchnew.business.impl.SolrQueryBuilder.setFacetFieldSortByCount;
import static de.braretix.onx.searchnew.shared.model.SearchParameters.createDefaultSortType;
import static de.braretix.onx.searchnew.shared.model.SearchParameters.createDefaultSubFilter;
import static org.apache.solr.client.solrj.util.ClientUtils.escapeQueryChars;

import com.google.common.base.Functions;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.searchnew.business.CommonSearchFields;
import de.braretix.onx.searchnew.business.criteria.Criterion;
import de.braretix.onx.searchnew.business.criteria.EqExpression;
import de.braretix.onx.searchnew.business.criteria.LocalParam;
import de.braretix.onx.searchnew.business.criteria.LocalParamCriterion;
import de.braretix.onx.searchnew.business.criteria.OrExpression;
import de.braretix.onx.searchnew.business.criteria.Restrictions;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.business.model.SubFilterSet;
import de.braretix.onx.searchnew.shared.model.DocumentFileTypeSubFilter;
import de.braretix.onx.searchnew.shared.model.DriveDocumentTypeSubFilter;
import de.braretix.onx.searchnew.shared.model.DriveFileTypeSubFilter;
import de.braretix.onx.searchnew.shared.model.EntityDynamicAttributeSearchFacet;
import de.braretix.onx.searchnew.shared.model.EntityDynamicAttributeSubFilter;
import de.braretix.onx.searchnew.shared.model.EntityStatusSearchFacet;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypeSearchFacet;
import de.braretix.onx.searchnew.shared.model.FilterTypeVisitor;
import de.braretix.onx.searchnew.shared.model.PersonRoleSubFilter;
import de.braretix.onx.searchnew.shared.model.ProfileAttributeSearchFacet;
import de.braretix.onx.searchnew.shared.model.ProfileAttributeSubFilter;
import de.braretix.onx.searchnew.shared.model.SearchConfigurationProvider;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchContextFacet;
import de.braretix.onx.searchnew.shared.model.SearchContextModel;
import de.braretix.onx.searchnew.shared.model.SearchFacet;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacet;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.TagSubFilter;
import de.braretix.onx.util.shared.NullIsFalsePredicate;

import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.solr.client.solrj.SolrQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Visitor whose methods all return null; results are recorded only as side effects on the query
 * passed to the constructor.
 */
@ParametersAreNonnullByDefault
public class ToSolrFacetVisitor implements SearchFacet.SearchFacetVisitor<Void> {

    private static final Logger LOG = LoggerFactory.getLogger(ToSolrFacetVisitor.class);
    /**
     * Maximum number of values per facet field when no contains text is given.
     */
    private static final int DEFAULT_FACET_LIMIT = 1000;
    /**
     * Smaller maximum used when the facet values are narrowed by contains text.
     */
    private static final int DEFAULT_FACET_CONTAINS_LIMIT = 8;

    /**
     * Mutated by every visit method; owned by the caller, who sends it to Solr after all facets
     * are visited.
     */
    private final SolrQuery _query;
    private final SearchConfigurationProvider _searchConfigurationProvider;
    /**
     * Null or empty means facet values are not narrowed by text.
     */
    private final String _facetContains;
    /**
     * Built once from the constructor's subfilters and read by the value-list facets to find the
     * values the user has already selected.
     */
    private final SubFilterSet _subfilter;
    /**
     * Compared with facet user ids to choose between the my_content and user_content person
     * fields; when null, no user matches it.
     */
    private final PersonId _currentUserId;
    private final SearchContextModel _searchContext;
    private final boolean _isNavigatorSearch;
    private final Set<? extends FilterType> _navigatorAllowedFilterTypes;
    /**
     * Looked up by entity type to confirm that a dynamic attribute facet has a configuration
     * before it is added.
     */
    private final ImmutableSetMultimap<EntityType, DynamicAttributeConfig> _entityDynamicAttributeConfigs;

    /**
     * Maps a filter type to a criterion on the type field; for navigator searches the criterion is
     * also ANDed with the entity context restriction.
     */
    @ParametersAreNonnullByDefault
    private static final class FilterTypeToSolrCriterionVisitor implements FilterTypeVisitor<Criterion> {
        private final SearchContextModel _searchContext;
        private final FilterTypeSearchFacet _searchFacet;
        private final boolean _isNavigatorSearch;
        private final  Set<? extends FilterType> _navigatorAllowedFilterTypes;

        /**
         * The search context and the allowed filter types may both be null; either being null
         * removes the matching restriction.
         */
        public FilterTypeToSolrCriterionVisitor(@Nullable SearchContextModel searchContext, FilterTypeSearchFacet searchFacet, boolean isNavigatorSearch, @Nullable Set<? extends FilterType> navigatorAllowedFilterTypes) {
            _searchContext = searchContext;
            _searchFacet = searchFacet;
            _isNavigatorSearch = isNavigatorSearch;
            _navigatorAllowedFilterTypes = navigatorAllowedFilterTypes;
        }

        @Nonnull
        @Override
        public Criterion visitDefault() {
            return createEqTypeAndContextCriterion();
        }

        @Nonnull
        private Criterion createEqTypeAndContextCriterion() {
            // The enum constant name of the filter type is the value compared on the type field.
            Criterion typeFilterCriterion = createEqTypeCriterion(_searchFacet.getFilterType().getType().name());

            Criterion navigatorEntityContextFilterCriterion = getNavigatorEntityContextFilterCriterion();
            if(navigatorEntityContextFilterCriterion != null) {
                return Restrictions.and(typeFilterCriterion, navigatorEntityContextFilterCriterion);
            } else {
                return typeFilterCriterion;
            }
        }

        /**
         * Returns null unless this is a navigator search with a context that has an entity id and
         * a selected context of ENTITY or ENTITY_AND_SUBENTITIES; any other selected context gives
         * no restriction.
         */
        @CheckForNull
        private Criterion getNavigatorEntityContextFilterCriterion() {
            if(_isNavigatorSearch && _searchContext != null) {
                EntityId contextId = _searchContext.getContextEntityId();
                // A context without an entity id cannot restrict by parent, so no restriction is
                // added.
                if(contextId == null) return null;
                if(SearchContext.ENTITY.equals(_searchContext.getSelectedContext())) {
                    // ENTITY matches only direct children of the context entity, while
                    // ENTITY_AND_SUBENTITIES below matches any descendant through parent_ids.
                    return Restrictions.eq("direct_parent_ids", contextId.asString());
                } else if(SearchContext.ENTITY_AND_SUBENTITIES.equals(_searchContext.getSelectedContext())) {
                    return Restrictions.eq("parent_ids", contextId.asString());
                }
            }
            return null;
        }

        @Nonnull
        private Criterion createEqTypeCriterion(String type) {
            return Restrictions.eq("type", type);
        }

        /**
         * Outside navigator search the facet matches every type through a wildcard. In navigator
         * search the allowed types are ORed together, falling back to the wildcard when the set is
         * null or empty, and the context restriction is ANDed on when present.
         */
        @Override
        public Criterion visitAll() {
            if(!_isNavigatorSearch) {
                return createEqTypeCriterion("*");
            } else {
                Criterion filterTypesCriterion;
                // With two allowed types A and B this builds or(type=A, type=B).
                if(_navigatorAllowedFilterTypes != null && !_navigatorAllowedFilterTypes.isEmpty()) {
                    OrExpression criterion = Restrictions.or();
                    for(FilterType filterType : _navigatorAllowedFilterTypes) {
                        criterion.add(createEqTypeCriterion(filterType.getType().name()));
                    }
                    filterTypesCriterion = criterion;
                } else {
                    filterTypesCriterion = createEqTypeCriterion("*");
                }

                Criterion navigatorEntityContextFilterCriterion = getNavigatorEntityContextFilterCriterion();
                if(navigatorEntityContextFilterCriterion != null) {
                    return Restrictions.and(filterTypesCriterion, navigatorEntityContextFilterCriterion);
                } else {
                    return filterTypesCriterion;
                }
            }
        }
    }

    public ToSolrFacetVisitor(final SolrQuery query,
                              final SearchConfigurationProvider searchConfigurationProvider,
                              final @Nullable String facetContains,
                              final Iterable<? extends SubFilter> subfilter,
                              final ImmutableSetMultimap<EntityType, DynamicAttributeConfig> entityDynamicAttributeConfigs,
                              final @Nullable PersonId currentUserId,
                              final @Nullable SearchContextModel searchContext,
                              final boolean isNavigatorSearch,
                              final @Nullable Set<? extends FilterType> navigatorAllowedFilterTypes) {
        _query = query;
        _searchConfigurationProvider = searchConfigurationProvider;
        _facetContains = facetContains;
        _entityDynamicAttributeConfigs = entityDynamicAttributeConfigs;
        // Subfilters are wrapped here so that every visit method reads the same selection.
        _subfilter = new SubFilterSet(subfilter);
        _currentUserId = currentUserId;
        _searchContext = searchContext;
        _isNavigatorSearch = isNavigatorSearch;
        _navigatorAllowedFilterTypes = navigatorAllowedFilterTypes;
    }

    /**
     * The "all" date option counts every document, so it uses the match-all query.
     */
    @Override
    public Void visitDateAll(final SearchFacet searchFacet) {
        return addAllFacetQuery(searchFacet);
    }

    @Override
    public Void visitDateFuture(final SearchFacet searchFacet) {
        // NOW/DAY is Solr date math for the start of the current day, so the facet counts items
        // whose end date is today or later.
        final List<String> filterExcludeName = FilterTagResolver.INSTANCE.getFacetQueryExclusionTags(searchFacet);
        _query.addFacetQuery(getFacetQueryWithExclusion(CommonSearchFields.END_DATE.getFieldName(), "[NOW/DAY TO *]",
                searchFacet.getFacetName(), filterExcludeName));
        return null;
    }

    @Override
    public Void visitDatePast(final SearchFacet searchFacet) {
        // The upper bound is the start of today minus one minute, so only items that started
        // before today are counted.
        final List<String> filterExcludeName = FilterTagResolver.INSTANCE.getFacetQueryExclusionTags(searchFacet);
        _query.addFacetQuery(getFacetQueryWithExclusion(CommonSearchFields.START_DATE.getFieldName(), "[* TO NOW/DAY-1MINUTE]",
                searchFacet.getFacetName(), filterExcludeName));
        return null;
    }

    @Override
    public Void visitDocumentFileType(final SearchFacet searchFacet) {
        // File type selections are turned into strings with toString before they become per-value
        // facet queries.
        final ImmutableSet<String> multiSelectFileTypes = _subfilter.getMultiSelectValuesAsStrings(
                DocumentFileTypeSubFilter.class,
                Functions.toStringFunction());

        addRegularFacetFieldFor(searchFacet, "file_type_id",
                multiSelectFileTypes);
        return null;
    }

    @Override
    public Void visitModifyDateAll(final SearchFacet searchFacet) {
        return addAllFacetQuery(searchFacet);
    }

    @Override
    public Void visitModifyDateLastHour(final SearchFacet searchFacet) {
        // NOW/HOUR rounds down to the hour before subtracting, so at 14:35 the range starts at
        // 13:00 and covers up to about 95 minutes.
        final List<String> filterExcludeName = FilterTagResolver.INSTANCE.getFacetQueryExclusionTags(searchFacet);
        _query.addFacetQuery(getFacetQueryWithExclusion("modify_date", "[NOW/HOUR-1HOUR TO *]",
                searchFacet.getFacetName(), filterExcludeName));
        return null;
    }

    @Override
    public Void visitModifyDateLast24Hours(final SearchFacet searchFacet) {
        // Rounded to the hour as well: at 14:35 the range starts at 14:00 on the previous day.
        final List<String> filterExcludeName = FilterTagResolver.INSTANCE.getFacetQueryExclusionTags(searchFacet);
        _query.addFacetQuery(getFacetQueryWithExclusion("modify_date", "[NOW/HOUR-1DAY TO *]",
                searchFacet.getFacetName(), filterExcludeName));
        return null;
    }

    @Override
    public Void visitModifyDateLastWeek(final SearchFacet searchFacet) {
        // Rounded to the start of the day, then seven days back, so the window covers between
        // seven and eight days.
        final List<String> filterExcludeName = FilterTagResolver.INSTANCE.getFacetQueryExclusionTags(searchFacet);
        _query.addFacetQuery(getFacetQueryWithExclusion("modify_date", "[NOW/DAY-7DAYS TO *]",
                searchFacet.getFacetName(), filterExcludeName));
        return null;
    }

    @Override
    public Void visitModifyDateLastMonth(final SearchFacet searchFacet) {
        // Starts at midnight one calendar month before today.
        final List<String> filterExcludeName = FilterTagResolver.INSTANCE.getFacetQueryExclusionTags(searchFacet);
        _query.addFacetQuery(getFacetQueryWithExclusion("modify_date", "[NOW/DAY-1MONTH TO *]",
                searchFacet.getFacetName(), filterExcludeName));
        return null;
    }

    @Override
    public Void visitModifyDateLastYear(final SearchFacet searchFacet) {
        // Starts at midnight one calendar year before today.
        final List<String> filterExcludeName = FilterTagResolver.INSTANCE.getFacetQueryExclusionTags(searchFacet);
        _query.addFacetQuery(getFacetQueryWithExclusion("modify_date", "[NOW/DAY-1YEAR TO *]",
                searchFacet.getFacetName(), filterExcludeName));
        return null;
    }

    @Override
    public Void visitDynamicEntityAttribute(final EntityDynamicAttributeSearchFacet searchFacet) {
        // Only selections for this facet's attribute id are used, and they are lowercased before
        // becoming per-value facet queries.
        final ImmutableSet<String> selectedSubfilterValues = _subfilter.getMultiSelectValuesAsStrings(
                EntityDynamicAttributeSubFilter.class,
                EntityDynamicAttributeSubFilter.attributeIdEqualsPredicate(searchFacet.getDynamicAttributeId()),
                input -> input.toLowerCase());
        // Iterables.find returns the given default, null, when no configuration with this id
        // exists for the entity type.
        final DynamicAttributeConfig attributeConfig = Iterables.find(_entityDynamicAttributeConfigs.get(searchFacet.getEntityType()),
                Identifiables.<DynamicAttributeId>idEquals(searchFacet.getDynamicAttributeId()), null);

        // A missing configuration is logged and the facet is skipped entirely, so no facet field
        // is added for it.
        if (attributeConfig == null) {
            LOG.error("Did not find entity dynamic attribute configuration for id "+searchFacet.getDynamicAttributeId()+", skipping this facet.");
            return null;
        } else {
            // The facet name itself serves as the Solr field name for dynamic attributes.
            addRegularFacetFieldFor(searchFacet, searchFacet.getFacetName(),
                    selectedSubfilterValues
            );
            return null;
        }
    }

    @Override
    public Void visitArchiveAll(final SearchFacet searchFacet) {
        return addAllFacetQuery(searchFacet);
    }

    @Override
    public Void visitArchiveNonArchived(final SearchFacet searchFacet) {
        // Builds "-expiration_date:[* TO NOW]", the negation of the archived range. It goes
        // through the generic helper because the field-and-value helper has no place for the
        // leading minus.
        final List<String> filterExcludeName = FilterTagResolver.INSTANCE.getFacetQueryExclusionTags(searchFacet);
        final StringBuilder myfacetQuery = new StringBuilder("-");
        myfacetQuery.append("expiration_date");
        myfacetQuery.append(":[* TO NOW]");
        _query.addFacetQuery(getGenericFacetQueryWithExclusion(myfacetQuery.toString(),
                searchFacet.getFacetName(), filterExcludeName));
        return null;
    }

    @Override
    public Void visitArchiveArchived(final SearchFacet searchFacet) {
        final List<String> filterExcludeName = FilterTagResolver.INSTANCE.getFacetQueryExclusionTags(searchFacet);
        // Archived means the expiration date is now or earlier, the complement of the non-archived
        // query above.
        _query.addFacetQuery(getFacetQueryWithExclusion("expiration_date", "[* TO NOW]",
                searchFacet.getFacetName(), filterExcludeName));
        return null;
    }

    @Override
    public Void visitBlockAll(final SearchFacet searchFacet) {
        return addAllFacetQuery(searchFacet);
    }

    @Override
    public Void visitBlockNonBlocked(final SearchFacet searchFacet) {
        // Counts documents whose blocked field is false.
        addBlockFacet(searchFacet, false);
        return null;
    }

    @Override
    public Void visitBlockBlocked(final SearchFacet searchFacet) {
        // Counts documents whose blocked field is true.
        addBlockFacet(searchFacet, true);
        return null;
    }

    @Override
    public Void visitEntityStatus(final EntityStatusSearchFacet searchFacet)
    {
        // The empty set means status values never get per-value facet queries, only the facet
        // field.
        addRegularFacetFieldFor(searchFacet, "entity_facet_status", ImmutableSet.of());
        return null;
    }

    /**
     * The boolean is rendered as "true" or "false" to form the value matched on the blocked field.
     */
    private void addBlockFacet(final SearchFacet searchFacet, final boolean blocked) {
        final List<String> filterExcludeName = FilterTagResolver.INSTANCE.getFacetQueryExclusionTags(searchFacet);
        _query.addFacetQuery(getFacetQueryWithExclusion("blocked", Boolean.toString(blocked),
                searchFacet.getFacetName(), filterExcludeName));
    }

    /**
     * Always returns null so that the visit methods can return its result directly; "*:*" matches
     * every document.
     */
    @CheckForNull
    private Void addAllFacetQuery(final SearchFacet searchFacet) {
        final List<String> filterExcludeName = FilterTagResolver.INSTANCE.getFacetQueryExclusionTags(searchFacet);
        _query.addFacetQuery(getGenericFacetQueryWithExclusion("*:*", searchFacet.getFacetName(),
                filterExcludeName));
        return null;
    }

    @Override
    public Void visitAllContent(final SearchContextFacet.AllContentSearchFacet searchFacet) {
        return addAllFacetQuery(searchFacet);
    }

    @Override
    public Void visitEntityContext(final SearchContextFacet.EntityBasedSearchContextFacet searchFacet) {
        final List<String> filterExcludeName = FilterTagResolver.INSTANCE.getFacetQueryExclusionTags(searchFacet);
        // Mirrors the navigator context rule: with subentities any descendant through parent_ids,
        // otherwise only direct children.
        _query.addFacetQuery(getFacetQueryWithExclusion(searchFacet.isIncludeSubentities()
                ? "parent_ids"
                : "direct_parent_ids", searchFacet.getEntityId().asString(), searchFacet.getFacetName(),
                filterExcludeName));
        return null;
    }

    @Override
    public Void visitMySubscriptions(final SearchContextFacet.MySubscriptionsSearchFacet searchFacet) {
        final List<String> filterExcludeName = FilterTagResolver.INSTANCE.getFacetQueryExclusionTags(searchFacet);
        // The user id is encoded with CompoundId, the same encoding used for the other person id
        // fields.
        _query.addFacetQuery(getFacetQueryWithExclusion("subscriber_ids",
                CompoundId.of(searchFacet.getUserId()).toSearchString(),
                searchFacet.getFacetName(),
                filterExcludeName));
        return null;
    }

    @Override
    public Void visitMyContent(final SearchContextFacet.MyContentSearchFacet searchFacet) {
        final List<String> filterExcludeName = FilterTagResolver.INSTANCE.getFacetQueryExclusionTags(searchFacet);
        // The facet user is compared with the current user: the same person uses
        // my_content_person_ids, anyone else, or any user when there is no current user, uses
        // user_content_person_ids.
        final String fieldName = searchFacet.getUserId().equals(_currentUserId)
                ? "my_content_person_ids"
                : "user_content_person_ids";
        _query.addFacetQuery(getFacetQueryWithExclusion(fieldName,
                CompoundId.of(searchFacet.getUserId()).toSearchString(),
                searchFacet.getFacetName(),
                filterExcludeName));
        return null;
    }

    @Override
    public Void visitMemberRole(final SearchContextFacet.MemberRoleSearchFacet searchFacet) {
        final List<String> filterExcludeName = FilterTagResolver.INSTANCE.getFacetQueryExclusionTags(searchFacet);
        _query.addFacetQuery(getFacetQueryWithExclusion("member_ids",
                CompoundId.of(searchFacet.getUserId()).toSearchString(),
                searchFacet.getFacetName(),
                filterExcludeName));
        return null;
    }

    @Override
    public Void visitAdminRole(final SearchContextFacet.AdminRoleSearchFacet searchFacet) {
        final List<String> filterExcludeName = FilterTagResolver.INSTANCE.getFacetQueryExclusionTags(searchFacet);
        _query.addFacetQuery(getFacetQueryWithExclusion("admin_ids",
                CompoundId.of(searchFacet.getUserId()).toSearchString(), searchFacet.getFacetName(),
                filterExcludeName));
        return null;
    }

    @Override
    public Void visitPersonRole(final SearchFacet searchFacet) {
        // Person role selections are already strings and are used without conversion or
        // lowercasing.
        final ImmutableSet<String> multiSelectPersonRoles = _subfilter.getMultiSelectValues(
                PersonRoleSubFilter.class);

        addRegularFacetFieldFor(searchFacet, "roles_not_hidden", multiSelectPersonRoles);
        return null;
    }

    /**
     * Adds a facet field that excludes the facet's tagged filters, sorts its values by count, and
     * limits them to 1000, or to 8 plus a contains filter when contains text is set. Each selected
     * value then also gets its own facet query.
     */
    private void addRegularFacetFieldFor(final SearchFacet searchFacet, final String field, final ImmutableSet<String> subfilterValues) {
        // The same exclusion tags are reused for the field and for every per-value query so that
        // their counts agree.
        final List<String> filterExcludeName = FilterTagResolver.INSTANCE.getFacetQueryExclusionTags(searchFacet);
        _query.addFacetField(getFacetFieldWithExclusion(field,
                searchFacet.getFacetName(),
                filterExcludeName));
        // Sort, limit and contains are set per field, so two facets on different fields do not
        // share settings.
        setFacetFieldSortByCount(_query, field);
        if (isNullOrEmpty(_facetContains)) {
            setFacetFieldLimit(_query, field, DEFAULT_FACET_LIMIT);
        } else {
            setFacetFieldContains(_query, field, _facetContains);
            setFacetFieldLimit(_query, field, DEFAULT_FACET_CONTAINS_LIMIT);
        }

        // one extra facet query per selected value, keyed by facet name and value
        if (!subfilterValues.isEmpty()){
            for (String filterValue : subfilterValues) {
                // escapeQueryChars backslash-escapes query syntax and whitespace; for example c++
                // becomes c\+\+, giving the key "tags:c\+\+" in quotes for a facet named tags, so
                // the key holds the escaped value rather than the raw one.
                final String safeFilterValue = escapeQueryChars(filterValue);
                _query.addFacetQuery(getFacetQueryWithExclusion(field,
                        safeFilterValue,
                        "\""+searchFacet.getFacetName()+ ':' + safeFilterValue+"\"",
                        filterExcludeName));
            }
        }
    }

    @Override
    public Void visitTag(final StaticSearchFacet staticSearchFacet) {
        // The StaticSearchFacet.TAG constant is used below in place of the visited parameter;
        // selected tags are lowercased.
        final ImmutableSet<String> multiSelectTags =  _subfilter.getMultiSelectValuesAsStrings(TagSubFilter.class,
                input -> input.toLowerCase());

        addRegularFacetFieldFor(StaticSearchFacet.TAG, "tags_for_facet_search", multiSelectTags);
        return null;
    }

    @Override
    public Void visitDriveFileType(final StaticSearchFacet staticSearchFacet) {
        // Like tags, drive file type selections are lowercased and the static constant is used in
        // place of the parameter.
        final ImmutableSet<String> multiSelectFileTypes = _subfilter.getMultiSelectValuesAsStrings(
                DriveFileTypeSubFilter.class,
                input -> input.toLowerCase());
        addRegularFacetFieldFor(StaticSearchFacet.DRIVE_FILE_TYPE, "drive_file_type", multiSelectFileTypes);
        return null;
    }

    @Override
    public Void visitFilterTypeSearchFacet(final FilterTypeSearchFacet searchFacet) {
        // The filter type chooses visitDefault or visitAll in the inner visitor, which gives the
        // type and navigator context criterion.
        final Criterion typeQuery = searchFacet.getFilterType().accept(
                new FilterTypeToSolrCriterionVisitor(_searchContext, searchFacet, _isNavigatorSearch, _navigatorAllowedFilterTypes));
        // The default subfilter criteria and the type criterion are joined, nulls are dropped, and
        // all remaining criteria are ANDed into one facet condition.
        final FluentIterable<Criterion> facetFilterCriteria =
                getDefaultFilter(searchFacet)
                .append(typeQuery)
                .filter(Predicates.<Criterion>notNull());
        final Criterion facetCriterion = Restrictions.and(facetFilterCriteria);
        // The ex local param names the subfilter, type and context tags to exclude, and the key
        // param below names the result by facet name.
        final LocalParamCriterion facetQuery = Restrictions.localParams(
                new LocalParam("ex", "subfilter",
                "type", "context"), facetCriterion, false
        );
        facetQuery.addLocalParam(new LocalParam("key", searchFacet.getFacetName()));
        _query.addFacetQuery(facetQuery.toSolrQuery());
        return null;
    }

    /**
     * Builds the default filter criteria for a filter type: the default sort type is derived from
     * configuration, the current query string and the facet, and the default subfilters follow
     * from that sort type. Each subfilter is turned into a criterion, with no dynamic attribute
     * configs, and a person restriction is appended when the facet has a restricted user. Null
     * criteria are dropped.
     */
    @Nonnull
    private FluentIterable<Criterion> getDefaultFilter(final FilterTypeSearchFacet searchFacet) {
        final SortType defaultSortType = createDefaultSortType(_searchConfigurationProvider, _query.getQuery(), searchFacet, null);
        final ImmutableSet<SubFilter> defaultSubfilterForType = createDefaultSubFilter(_searchConfigurationProvider, defaultSortType, searchFacet.getFilterType());
        final PersonId restrictedMyContextUser = searchFacet.getRestrictedMyContextUser();
        // A restricted user equal to the current user uses my_content_person_ids; any other user
        // uses user_content_person_ids.
        final String fieldName = restrictedMyContextUser != null && !restrictedMyContextUser.equals(_currentUserId) ?
                "user_content_person_ids" :
                "my_content_person_ids";
        // With no restricted user this is null and is removed by the notNull filter below.
        final EqExpression<String> contextFilter = restrictedMyContextUser != null
                                             ? Restrictions.eq(fieldName, CompoundId.of(restrictedMyContextUser).toSearchString())
                                             : null;
        final SubFilterToSearchCriterionVisitor subfilterToSearchCriterionVisitor = new SubFilterToSearchCriterionVisitor(ImmutableSetMultimap.<EntityType, DynamicAttributeConfig>of());
        return FluentIterable.from(defaultSubfilterForType).transform(subfilterToSearchCriterionVisitor)
                .append(contextFilter)
                .filter(Predicates.<Criterion>notNull());
    }

    @Override
    public Void visitProfileAttribute(final ProfileAttributeSearchFacet searchFacet)
    {
        // Only selections whose name equals this facet's name count as selected values for it.
        final ImmutableSet<String> multiSelectPersonRoles = _subfilter.getMultiSelectValues(
                ProfileAttributeSubFilter.class, new NullIsFalsePredicate<ProfileAttributeSubFilter>()
                {
                    @Override
                    protected boolean applySafe(final ProfileAttributeSubFilter input)
                    {
                        return input.getName().equals(searchFacet.getName());
                    }
                });

        // The facet name serves as the Solr field name, as with dynamic entity attributes.
        addRegularFacetFieldFor(searchFacet, searchFacet.getFacetName(), multiSelectPersonRoles);
        return null;
    }

    @Override
    public Void visitDriveDocumentType(SearchFacet searchFacet) {
        // Drive document type selections are converted with toString and are not lowercased,
        // unlike drive file types.
        final ImmutableSet<String> multiSelectDriveDocumentTypes = _subfilter.getMultiSelectValuesAsStrings(
                DriveDocumentTypeSubFilter.class,
                Functions.toStringFunction());

        addRegularFacetFieldFor(searchFacet, "drive_document_type",
                multiSelectDriveDocumentTypes);
        return null;
    }

}
