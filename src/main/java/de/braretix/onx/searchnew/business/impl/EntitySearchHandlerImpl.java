/*
 * Builds the display models for entity search hits: detailed result badges and lighter suggest
 * entries, each keyed by CompoundId. Both paths start with loadSuggestData, which turns the hits'
 * ids into DBEntity rows and loads infos about the entities those rows link to as parents. The
 * badge path then adds versions, teaser texts, read-details permissions and optional child counts
 * in loadBadgeData. All of this is loaded in bulk once and then only read per hit, so each service
 * is queried once per batch rather than once per result. Hits whose entity row cannot be loaded
 * are logged and left out of the returned map.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.DynamicActionCreator;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.EntityDynamicAttributesUtil;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityTeaserService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.teasers.StaticTeaser;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.searchnew.business.AdditionalData;
import de.braretix.onx.searchnew.business.AdditionalSuggestData;
import de.braretix.onx.searchnew.business.EntitySearchHandler;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.ArchiveSubFilter;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.EntitySearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.EntitySuggest;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.server.model.MultiWikiSearchFieldModel;
import de.braretix.onx.util.shared.NullIsFalsePredicate;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The type arguments bind the abstract search handler to entity ids and entity types; createId and
 * canHandle supply the entity-specific parts that base class needs.
 */
@Service
public class EntitySearchHandlerImpl extends AbstractSearchHandler<EntityId, EntityType>
    implements EntitySearchHandler {
  private static final Logger LOG = LoggerFactory.getLogger(EntitySearchHandlerImpl.class);

  @Autowired
  private EntityService _entityService;

  /**
   * Per-type configuration consulted throughout: duration and location options, release process,
   * teaser display, logos, member workflow, searchable dynamic attributes and hierarchy filter
   * types.
   */
  @Autowired
  private EntityConfigService _entityConfig;

  @Autowired
  private EntityTeaserService _entityTeaserService;

  @Autowired
  private EntityVersionService _entityVersionService;

  @Autowired
  private EntityChildrenService _entityChildrenService;

  @Override
  public ImmutableMap<CompoundId, EntitySearchResultBadgeModel> createSearchResultBadgeModel(
      Iterable<? extends CommonSearchResultModel> searchResultModel,
      boolean isNavigatorSearch,
      EntityType navigatorRootEntityType,
      SearchAuthorizationCheckContext authorizationContext) {
    // Returning early means no service is queried for an empty hit list.
    if (Iterables.isEmpty(searchResultModel)) {
      return ImmutableMap.of();
    }

    // One bulk load for all hits; the per-hit loop below only reads from this bundle.
    final AdditionalData.AdditionalEntityData additionalData = loadBadgeData(searchResultModel,
                                                                             isNavigatorSearch,
                                                                             navigatorRootEntityType,
                                                                             authorizationContext);

    ImmutableMap.Builder<CompoundId, EntitySearchResultBadgeModel> result = ImmutableMap
        .builder();
    // Output keeps input order; ImmutableMap.Builder rejects duplicate keys, so two hits with the
    // same entity id make build() throw.
    for (CommonSearchResultModel model : searchResultModel) {
      EntitySearchResultBadgeModel badge = createSearchResultBadgeModel(model, additionalData,
                                                                        authorizationContext);
      // A null badge means the entity row was missing, so only that hit is dropped instead of the
      // whole batch.
      if (null != badge) {
        result.put(CompoundId.of(badge.getId()), badge);
      }
    }

    return result.build();
  }

  @CheckForNull
  private EntitySearchResultBadgeModel createSearchResultBadgeModel(
      @Nonnull CommonSearchResultModel searchResultModel,
      @Nonnull AdditionalData.AdditionalEntityData additionalData,
      @Nonnull SearchAuthorizationCheckContext authorizationContext) {
    // loadSuggestData builds these keys from the entity's numeric id and the ENTITY item type, so
    // the lookup finds a row only when CompoundId.of(hit) equals such a key.
    final DBEntity dbBean = additionalData.getDBBeans().get(CompoundId.of(searchResultModel));
    if (dbBean == null) {
      LOG.warn("No db data found for " + searchResultModel.getId() + ". Skip it!");
      return null;
    }
    EntitySearchResultBadgeModel result = new EntitySearchResultBadgeModel();

    initDBData(result, dbBean, additionalData);

    // These four values come from the search hit, not the DB row; the suggest path instead takes
    // name and modify date from DBEntity.
    result.setName(searchResultModel.getNameSubstring());
    result.setModifyDate(searchResultModel.getModifyDate());
    result.setPublicationDate(searchResultModel.getPublicationDate());
    result.setExpirationDate(searchResultModel.getExpirationDate());

    // loadBadgeData checks only ENTITY_READ_DETAILS; the multimap returns an empty set for an
    // entity without that right, so its badge gets no found-in snippets.
    if (additionalData.getMay().get(Optional.of(dbBean.getId()))
        .contains(
            StaticEntityAction.ENTITY_READ_DETAILS)) {
      // Handed to addFoundInField for each plain highlighted field.
      final String delimiter = "... ";
      addFoundInData(result, searchResultModel, delimiter, authorizationContext);
    }
    result.setMemberWorkflow(_entityConfig.getEntityMemberWorkflow(dbBean.getType()));

    return result;
  }


  /**
   * Copies DB-backed fields onto the badge and joins in the preloaded extras by entity id, while
   * the type's configuration decides which optional fields are kept or explicitly nulled.
   */
  private void initDBData(
      @Nonnull EntitySearchResultBadgeModel result,
      @Nonnull DBEntity dbBean,
      @Nonnull AdditionalData.AdditionalEntityData additionalEntityData) {
    final EntityType entityType = dbBean.getType();

    final EntityId entityId = dbBean.getId();
    result.setId(entityId);
    result.setLogo(dbBean.getLogo());
    result.setIcon(dbBean.getIcon());
    result.setType(dbBean.getType());
    result.setDescription(dbBean.getDescription());

    EntityDurationTimeOption durationTimeOption = _entityConfig.getDurationTimeOption(entityType);

    // Example: OFF clears start, end and time zone; WITH_TIME_ZONE copies all three; any other
    // option copies start and end but sets the time zone to null.
    if (durationTimeOption != EntityDurationTimeOption.OFF) {
      result.setEndAt(dbBean.getEndAt());
      result.setStartAt(dbBean.getStartAt());
      if (durationTimeOption == EntityDurationTimeOption.WITH_TIME_ZONE) {
        result.setTimeZone(dbBean.getTimeZone());
      } else {
        result.setTimeZone(null);
      }
    } else {
      result.setEndAt(null);
      result.setStartAt(null);
      result.setTimeZone(null);
    }

    // Location is copied only when the entity type has free-text location enabled; otherwise it is
    // set to null.
    if (_entityConfig.freetextLocationActivated(entityType)) {
      result.setLocation(dbBean.getLocation());
    } else {
      result.setLocation(null);
    }

    // Teaser texts are loaded only for types with showDescriptionInSearchBadge, so entities of
    // other types get null here.
    result.setTeaserText(additionalEntityData.getTeaserTexts().get(entityId));
    result.setLinkedEntities(
        getVisibleParents(additionalEntityData.getParentInfos(), dbBean.getLinkedEntities()));

    // Versions are loaded only for types with a mandatory release process; other entities get null
    // for both version fields.
    result.setVersion(additionalEntityData.getVersions().get(entityId));
    result.setLastPublicVersion(additionalEntityData.getPublicVersions().get(entityId));

    result.setApp(_entityService.getAppForEntityType(entityType));

    // The count map is filled only for navigator searches; otherwise hasChildren is not touched.
    // Example: a count of 0 gives false, 3 gives true.
    Long childrenCount = additionalEntityData.getChildrenCountMap().get(entityId);
    if (childrenCount != null) {
      result.setHasChildren(childrenCount > 0);
    }
  }

  /**
   * Resolves each parent link to its preloaded EntityInfo and keeps those passing IS_VISIBLE.
   * Functions.forMap with a null default maps ids missing from parentInfos to null before the
   * filter. A null or empty link list yields an empty list. ImmutableList.copyOf evaluates the
   * lazy transform and filter once.
   */
  @Nonnull
  private static ImmutableList<EntityInfo> getVisibleParents(
      @Nonnull ImmutableMap<EntityId, EntityInfo> parentInfos,
      @Nullable List<DBEntityLink> parentLinks) {
    if (CollectionUtils.isEmpty(parentLinks)) {
      return ImmutableList.of();
    }
    Iterable<EntityInfo> result = Iterables
        .transform(parentLinks,
                   Functions.compose(Functions.forMap(parentInfos, null),
                                     DBEntityLink::getLinkedEntityId));
    return ImmutableList.copyOf(Iterables.filter(result, EntityInfo.IS_VISIBLE));
  }

  /**
   * Adds found-in snippets in a fixed sequence: four standard fields, then at most one Multiwiki
   * entry, then each searchable dynamic attribute of the badge's entity type. A hit without
   * highlight data gets none.
   */
  private void addFoundInData(
      @Nonnull EntitySearchResultBadgeModel searchResultBadgeModel,
      @Nonnull CommonSearchResultModel searchResultModel, @Nonnull final String delimiter,
      @Nonnull SearchAuthorizationCheckContext authorizationContext) {

    Map<String, List<String>> highlightedFields = searchResultModel.getHighlightedFields();

    if (highlightedFields == null) {
      return;
    }

    addFoundInField("description", searchResultBadgeModel,
                    searchResultModel, delimiter);
    addFoundInField("content", searchResultBadgeModel,
                    searchResultModel, delimiter);
    addFoundInField("tags", searchResultBadgeModel,
                    searchResultModel, delimiter);
    addFoundInField("location", searchResultBadgeModel,
                    searchResultModel, delimiter);

    // Roles are tried in set iteration order; the first role whose Multiwiki field has highlights
    // contributes its values joined with ", " (for example ["a", "b"] becomes "a, b"), and the
    // break prevents a second Multiwiki entry.
    Set<String> personRoles = authorizationContext.getStaticUserRolesForSearchQuery();
    for (String role : personRoles) {
      String fieldName = MultiWikiSearchFieldModel.fieldNameFromRole(role);
      List<String> values = highlightedFields.get(fieldName);
      if (!CollectionUtil.isEmpty(values)) {
        addFoundInField("Multiwiki",
                        Joiner.on(", ").join(values),
                        searchResultBadgeModel,
                        true);
        break;
      }
    }

    // Each searchable dynamic attribute of the badge's type is turned into its search field name
    // and handled like the standard fields.
    for (DynamicAttributeConfig attribConfig : _entityConfig.getSearchableDynamicAttributes()
        .get(searchResultBadgeModel.getType())) {
      String fieldName = EntityDynamicAttributesUtil
          .toSearchFieldName(attribConfig.getId(), searchResultBadgeModel.getType());
      addFoundInField(fieldName, searchResultBadgeModel,
                      searchResultModel, delimiter);
    }

  }

  /**
   * Gathers everything badges need in bulk, starting from loadSuggestData so DB rows and parent
   * infos are shared with the suggest path. If no rows load, EMPTY is returned and none of the
   * later services are called.
   */
  @Nonnull
  private AdditionalData.AdditionalEntityData loadBadgeData(
      @Nonnull Iterable<? extends CommonSearchResultModel> searchResultList,
      boolean isNavigatorSearch, @Nullable EntityType navigatorRootEntityType,
      @Nonnull SearchAuthorizationCheckContext authCtx) {

    AdditionalSuggestData.AdditionalEntitySuggestData loadSuggestData =
        loadSuggestData(searchResultList, authCtx);

    final Map<CompoundId, DBEntity> entities = loadSuggestData.getDBBeans();
    if (entities.isEmpty()) {
      return AdditionalData.AdditionalEntityData.EMPTY;
    }

    // Only entities whose type has a mandatory release process get current and public version
    // lookups.
    ImmutableSet<EntityId> versionedEntities =
        FluentIterable
            .from(entities.values())
            .filter(new NullIsFalsePredicate<DBEntity>() {
              @Override
              public boolean applySafe(DBEntity input) {
                return _entityConfig.releaseProcessMandatory(input.getType());
              }
            })
            .transform(DBEntity.TO_ENTITY_ID)
            .toSet();

    Function<EntityVersion, EntityVersionClientModel> toClientModel = new Function<EntityVersion, EntityVersionClientModel>() {
      @Override
      public EntityVersionClientModel apply(EntityVersion input) {
        return new EntityVersionClientModel(input);
      }
    };

    // copyOf turns the lazy transformValues view into a fixed map, so each EntityVersion is
    // converted to a client model once.
    ImmutableMap<EntityId, EntityVersionClientModel> versions = ImmutableMap
        .copyOf(Maps
                    .transformValues(
                        _entityVersionService.getCurrentEntityVersions(versionedEntities, authCtx),
                        toClientModel));

    ImmutableMap<EntityId, EntityVersionClientModel> publicVersions = ImmutableMap
        .copyOf(Maps
                    .transformValues(_entityVersionService.getPublicVersions(versionedEntities,
                                                                             authCtx),
                                     toClientModel));

    // Grouping by type lets the teaser setting be checked once per type instead of once per
    // entity.
    ImmutableMap<EntityType, Collection<DBEntity>> byTypes = Multimaps
        .index(entities.values(), DBEntity.TO_ENTITY_TYPE).asMap();

    ImmutableMap.Builder<EntityId, DBEntity> teaserEntities = ImmutableMap.builder();

    for (Iterator<Map.Entry<EntityType, Collection<DBEntity>>> iterator = byTypes.entrySet()
        .iterator(); iterator.hasNext(); ) {
      Map.Entry<EntityType, Collection<DBEntity>> entry = iterator.next();

      if (_entityConfig.showDescriptionInSearchBadge(entry.getKey())) {
        // Each entity id appears once in the loaded rows and belongs to exactly one type group, so
        // neither uniqueIndex nor the builder meets a duplicate key.
        teaserEntities.putAll(Maps.uniqueIndex(entry.getValue(), DBEntity.TO_ENTITY_ID));
      }
    }

    // Teasers are requested only for entities collected above, using the search-result teaser
    // variant.
    ImmutableMap<EntityId, String> teasers = _entityTeaserService.getTeaserTexts(
        StaticTeaser.SEARCH_RESULT_WITH_TEASER_TEXT, teaserEntities.build(), authCtx);

    final ImmutableMap<EntityId, EntityInfo> parentInfos = loadParentInfos(entities.values(),
                                                                           authCtx);

    final Iterable<EntityItem> entityItems = Iterables
        .transform(entities.values(), EntityItem.FROM_DBENTITY);
    // The only action checked is ENTITY_READ_DETAILS; its result decides which badges get found-in
    // snippets.
    final ImmutableSetMultimap<Optional<EntityId>, StaticEntityAction> may = authCtx
        .may(entityItems,
             ImmutableSet.of(StaticEntityAction.ENTITY_READ_DETAILS));

    // Starts empty, so hasChildren stays unset unless this is a navigator search with a non-null
    // root type.
    ImmutableMap<EntityId, Long> childrenCountMap = ImmutableMap.of();
    if (isNavigatorSearch && navigatorRootEntityType != null) {
      ImmutableSet<FilterType> filterTypes = _entityConfig
          .getHierarchyFilterTypes(navigatorRootEntityType);
      ImmutableList<SubFilter> subFilter = ImmutableList.<SubFilter>of(ArchiveSubFilter.NON_ARCHIVED);
      // Counts visible children for every loaded entity, limited to the root type's hierarchy
      // filter types and the non-archived sub-filter.
      childrenCountMap = _entityChildrenService
          .getVisibleChildrenCountsMappedByEntityId(authCtx,
                                                    FluentIterable.from(entities.values())
                                             .transform(DBEntity.TO_ENTITY_ID).toSet(),
                                                    true, filterTypes, subFilter);
    }

    return new AdditionalData.AdditionalEntityData(loadSuggestData, teasers, parentInfos, may,
                                                   versions, publicVersions, childrenCountMap);
  }

  /**
   * Flattens the linked-entity lists of all rows into one id set, so a parent shared by several
   * hits is requested once, then loads their infos in a single call under the caller's
   * authorization context.
   */
  @Nonnull
  private ImmutableMap<EntityId, EntityInfo> loadParentInfos(@Nonnull Iterable<DBEntity> entities,
                                                             @Nonnull AuthorizationCheckContextWithLocale authCtx) {
    final Iterable<DBEntityLink> parentLinks = Iterables
        .concat(Iterables.transform(entities, DBEntity.GET_LINKED_ENTITIES));

    ImmutableSet<EntityId> parentIds = ImmutableSet
        .copyOf(Iterables.transform(parentLinks, DBEntityLink::getLinkedEntityId));

    return _entityService.getInfoMapByIds(parentIds, authCtx);
  }

  /**
   * Parses the string id with CompoundId.parseLongId and wraps the numeric value as an EntityId.
   */
  @Override
  final protected EntityId createId(String stringId) {
    return new EntityId(CompoundId.parseLongId(stringId));
  }

  @Override
  protected boolean canHandle(Type type) {
    return type instanceof EntityType;
  }

  /**
   * Builds suggest entries for the hits; empty input returns an empty map without service calls.
   * Permissions are checked once for all loaded rows against the actions from getCheckActions, and
   * each entry gets the subset granted for its entity.
   */
  @Override
  public ImmutableMap<CompoundId, EntitySuggest> createSearchResultSuggestModel(
      Iterable<? extends CommonSearchResultModel> searchResultModel,
      AuthorizationCheckContextWithUserId authorizationContext) {
    if (Iterables.isEmpty(searchResultModel)) {
      return ImmutableMap.of();
    }

    AdditionalSuggestData.AdditionalEntitySuggestData additionalData =
        loadSuggestData(searchResultModel, authorizationContext);

    ImmutableSetMultimap<Optional<EntityId>, Action> suggestMay = authorizationContext
        .may(Iterables.transform(additionalData.getDBBeans().values(), EntityItem.FROM_DBENTITY),
             getCheckActions());

    ImmutableMap.Builder<CompoundId, EntitySuggest> result = ImmutableMap.builder();
    // As with badges, hits with missing rows are skipped, and a duplicate entity id makes build()
    // throw.
    for (CommonSearchResultModel model : searchResultModel) {
      EntitySuggest suggest = createSearchResultSuggestModel(model, additionalData, suggestMay);
      if (suggest != null) {
        result.put(CompoundId.of(suggest.getId()), suggest);
      }
    }

    return result.build();
  }

  /**
   * Unlike the badge, the name and modify date come from the DB row, and start, end and time zone
   * are copied whatever the type's duration option.
   */
  @CheckForNull
  private EntitySuggest createSearchResultSuggestModel(
      @Nonnull CommonSearchResultModel searchResultModel,
      @Nonnull AdditionalSuggestData.AdditionalEntitySuggestData additionalEntityData,
      @Nonnull ImmutableSetMultimap<Optional<EntityId>, Action> suggestMay) {
    DBEntity dbEntity = additionalEntityData.getDBBeans().get(CompoundId.of(searchResultModel));
    if (dbEntity == null) {
      LOG.warn("No db data found for " + searchResultModel.getId() + ". Skip it!");
      return null;
    }
    EntitySuggest suggest = new EntitySuggest();

    EntityType type = dbEntity.getType();
    applySearchData(searchResultModel, type, suggest);
    suggest.setName(dbEntity.getName());
    suggest.setEntityType(type);
    suggest.setLogo(dbEntity.getLogo());
    suggest.setModifyDate(dbEntity.getModifyDate());
    suggest.setStartAt(dbEntity.getStartAt());
    suggest.setEndAt(dbEntity.getEndAt());
    suggest.setTimeZone(dbEntity.getTimeZone());

    // Example: a type with logos switched off but a duration option other than OFF still shows the
    // logo.
    boolean showLogo = _entityConfig.logoActivated(type)
                       || _entityConfig.getDurationTimeOption(type) != EntityDurationTimeOption.OFF;
    suggest.setShowLogo(showLogo);
    suggest.setExpirationDate(searchResultModel.getExpirationDate());
    suggest.setLinkedEntities(
        getVisibleParents(additionalEntityData.getParentInfos(), dbEntity.getLinkedEntities()));
    suggest.setApp(_entityService.getAppForEntityType(dbEntity.getType()));

    // An entity with no granted action gets an empty set from the multimap.
    suggest.setMay(suggestMay.get(Optional.of(dbEntity.getId())));
    return suggest;
  }

  /**
   * Combines one select-parent action per ordered entity type with four invite and recommend
   * actions, rebuilt from the current configuration on each call.
   */
  @Nonnull
  private ImmutableSet<Action> getCheckActions() {
    return ImmutableSet.<Action>builder().addAll(Actions.
                                                      createEntityTypeBasedAction(
                                                          DynamicActionCreator.ENTITY_SELECT_PARENT,
                                                          _entityConfig.getOrderedEntityTypes()))
        .add(StaticEntityAction.ENTITY_MEMBER_ADD_TO_INVITEE_LIST,
             StaticEntityAction.ENTITY_INVITE,
             StaticEntityAction.ENTITY_RECOMMEND,
             StaticEntityAction.ENTITY_MEMBER_ADD_TO_RECOMMEND_LIST)
        .build();
  }

  /**
   * Resolves hit ids with the inherited _getId function, dedups them in a set, then loads DB rows
   * and their parent infos. Returns EMPTY when there are no ids or when the service returns null
   * or an empty map.
   */
  @Nonnull
  private AdditionalSuggestData.AdditionalEntitySuggestData loadSuggestData(
      @Nonnull Iterable<? extends CommonSearchResultModel> searchResultList,
      @Nonnull final AuthorizationCheckContextWithUserId authorizationContext) {

    ImmutableSet<EntityId> ids = ImmutableSet.copyOf(Iterables.transform(searchResultList,
                                                                         _getId));

    if (Iterables.isEmpty(ids)) {
      return AdditionalSuggestData.AdditionalEntitySuggestData.EMPTY;
    }

    final Map<EntityId, DBEntity> entities = _entityService.getByIds(ids);
    if (entities == null || entities.isEmpty()) {
      return AdditionalSuggestData.AdditionalEntitySuggestData.EMPTY;
    } else {
      final Map<CompoundId, DBEntity> loadDBBeans = Maps.newHashMap();
      for (Map.Entry<EntityId, DBEntity> entityEntry : entities.entrySet()) {
        DBEntity entity = entityEntry.getValue();
        // The key is rebuilt from the entity's own numeric id and the ENTITY item type rather than
        // taken from the returned map's key; lookups by CompoundId.of(hit) rely on this form.
        CompoundId compoundId = new CompoundId(entity.getId().getId(),
                                               ItemType.ENTITY.name());
        loadDBBeans.put(compoundId, entity);
      }

      // Parent infos are loaded here so both the badge and suggest paths can list visible parents.
      return new AdditionalSuggestData.AdditionalEntitySuggestData(loadDBBeans,
                                                                   loadParentInfos(
                                                                       entities.values(),
                                                                       authorizationContext));
    }
  }
}
