package de.braretix.onx.container.business.impl;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import de.braretix.onx.analytics.business.AnalyticsService;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.LazyLoader;
import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.boolexpr.EvalException;
import de.braretix.onx.common.business.configfile.parser.ConfComponentType;
import de.braretix.onx.common.business.configfile.parser.ConfOption;
import de.braretix.onx.common.business.configfile.parser.ConfOptionsFor;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.action.TabNameForConfiguration;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.ValueOfMap;
import de.braretix.onx.container.business.EntityModuleService;
import de.braretix.onx.container.business.EntityPrivacyMigrationService;
import de.braretix.onx.container.business.EntityReadWriteDataService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.ObjectWithDepth;
import de.braretix.onx.container.business.TestEntityService;
import de.braretix.onx.container.business.events.EntityComponentPositionsChangedEvent;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityStatistics;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityComponent;
import de.braretix.onx.container.shared.model.right.StaticRight;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.like.business.LikeService;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

/**
 * Service for business logic when working with Entities.
 */
@Service("entityService")
public class EntityServiceImpl implements ServerEventHandler, TestEntityService, EntityPrivacyMigrationService {

    private static final Logger LOG = LoggerFactory.getLogger(EntityServiceImpl.class);

    @Autowired private EntityDAO _entityDAO;
    @Autowired private EntityModuleService _moduleService;
    @Autowired private TransactionHelper _transactionHelper;
    @Autowired private ConfigFileService _configFileService;
    @Autowired private JCEventBus _eventBus;
    @Autowired private LikeService _likeService;
    @Autowired private EntityReadWriteDataService _entityDataService;
    @Autowired private AnalyticsService _analyticsService;


    /**
     * Cache of {@link EntityServiceImpl#getEntityComponentConfig(EntityType)}.
     */
    private class EntityCompontenConfigCache extends ValueOfMap<EntityType, ImmutableMap<ComponentType, EntityTypeAllowedComponent>> {

        @Override
        protected ImmutableMap<ComponentType, EntityTypeAllowedComponent> create(final EntityType key) {
            // Computed once per entity type on first request and reused for the lifetime of this
            // cache instance.
            return EntityServiceImpl.this.getEntityComponentConfig(key);
        }

    }


    @Override
    public EntityInfo getInfoById(final EntityId id, final AuthorizationCheckContextWithLocale authorizationContext) {
        // Returns null if the entity is not among the results.
        return getInfoMapByIds(ImmutableSet.of(id), authorizationContext).get(id);
    }

    @Override
    public ImmutableMap<EntityId, EntityInfo> getInfoMapByIds(final Set<EntityId> ids, final AuthorizationCheckContextWithLocale authorizationContext) {
        // Null or empty input returns an empty map without loading anything.
        if (CollectionUtil.isEmpty(ids)) {
            return ImmutableMap.of();
        }
        return createInfos(getByIds(ids).values(), authorizationContext);
    }

    @Override
    public ImmutableList<EntityInfo> getInfosByIdsOrdered(final Iterable<EntityId> ids, final AuthorizationCheckContextWithLocale authorizationContext) {
        // The set drops duplicate ids and keeps first-occurrence order. This is required because
        // Ordering.explicit rejects duplicate values.
        final ImmutableSet<EntityId> idSet = ImmutableSet.copyOf(ids);
        final Iterable<EntityInfo> result = getInfosByIdSet(idSet, authorizationContext);
        // Results follow the order of first appearance in ids. Ids with no entity are simply
        // absent. For example, ids [b, a, b] with only a and b stored gives [infoB, infoA].
        return Ordering.explicit(idSet.asList()).onResultOf(Identifiables.<EntityId>toId()).immutableSortedCopy(result);
    }

    @Nonnull
    private Iterable<EntityInfo> getInfosByIdSet(@Nullable final Set<EntityId> ids, @Nonnull final AuthorizationCheckContextWithLocale authorizationContext) {
        // Null or empty input returns an empty list without loading anything.
        if (CollectionUtil.isEmpty(ids)) {
            return ImmutableList.of();
        }
        return createInfos(getByIds(ids).values(), authorizationContext).values();
    }

    @Override
    public EntityBadge getBadgeById(final EntityId id, final AuthorizationCheckContextWithUserId authorizationContext) {
        // Returns null if the entity is not among the badges.
        return getBadgesByIds(ImmutableSet.of(id), authorizationContext).get(id);
    }

    @Override
    public ImmutableMap<EntityId, EntityBadge> getBadgesByIds(final Set<EntityId> ids, final AuthorizationCheckContextWithUserId authorizationContext) {
        final Map<EntityId, DBEntity> entities = getByIds(ids);
        final Set<EntityId> parentIds = Sets.newHashSet();
        // Linked ids of all entities are gathered so that all parent infos are loaded in a single
        // batch.
        entities.values().forEach(e -> parentIds.addAll(e.getLinkedEntityIds()));
        final Map<EntityId, EntityInfo> parentTeasers = getInfoMapByIds(parentIds, authorizationContext);
        return createBadges(entities.values(), parentTeasers, authorizationContext);
    }

    @Override
    public EntityStatistics getStatisticsById(final EntityId id, final AuthorizationCheckContextWithUserId authorizationContext) {
        // Read access is checked before any statistics are loaded.
        authorizationContext.check(id, StaticEntityAction.ENTITY_READ_DETAILS);

        final int entityViews = _analyticsService.getItemViews(id);
        final int directSubscribers = _likeService.getDirectSubscribersCount(id);

        return new EntityStatistics(entityViews, directSubscribers);
    }

    @Override
    public boolean isEntityComponentVisible(final EntityId entityId, final ComponentType componentType) {
        final DBEntity entity = getByIdNotNull(entityId);
        final DBEntityComponent entityComponent = getComponentsByEntity(entity).get(componentType);
        // A component type the entity does not have counts as not visible.
        return (entityComponent != null) && entityComponent.isVisible();
    }

    @Override
    public Map<ComponentType, DBEntityComponent> getComponentsByEntity(final DBEntity entity) {
        // Returns only the row of this entity. It may create missing components and fire their
        // events as a side effect.
        return getComponentsByEntities(ImmutableMap.of(entity.getId(), entity)).row(entity.getId());
    }

    @Override
    public ImmutableTable<EntityId, ComponentType, DBEntityComponent> getComponentsByEntities(final Map<EntityId, DBEntity> entities) {
        // The cache is created per call, so the config file is read at most once per entity type
        // in this call. Both the creation step and the filtering step see the same configuration.
        final EntityCompontenConfigCache entityComponentConfig = new EntityCompontenConfigCache();
        final CollectingServerEventCollector collector = new CollectingServerEventCollector();

        // Events from creating missing components are only collected here and fired after
        // buildMissingComponents returns, so listeners run after the insert transaction has
        // finished and never see components that were rolled back.
        final ImmutableTable<EntityId, ComponentType, DBEntityComponent> finalComponents = buildMissingComponents(entityComponentConfig, entities, collector);
        collector.fireEvents(_eventBus);

        return buildComponentsByEntities(entities.values(), entityComponentConfig, finalComponents);
    }

    /**
     * Ensures that all possible components exist in the database.
     * @param entityComponentConfig Cache of allowed component types by entity type.
     * @param entities - All Entities to check. The {@link Map#keySet()} must exactly match the ids of all entities.
     * @param collector - Resulting events are collected in this instance. The client must fire them.
     * @return Table with the components from the database, reloaded if missing ones had to be added.
     */
    @ParametersAreNonnullByDefault
    @Nonnull
    private ImmutableTable<EntityId, ComponentType, DBEntityComponent> buildMissingComponents(
            final EntityCompontenConfigCache entityComponentConfig, final Map<EntityId, DBEntity> entities, final CollectingServerEventCollector collector) {
        // The keys of entities must equal the ids of its values. Components are queried by key but
        // matched per entity by id.
        final ImmutableTable<EntityId, ComponentType, DBEntityComponent> components = _entityDAO.getComponentsByEntityIds(entities.keySet());
        final ImmutableSet.Builder<DBEntityComponent> missingComponentBuilder = ImmutableSet.builder();
        for (final DBEntity entity : entities.values()) {
            final ImmutableSet<ComponentType> existingComponents = components.row(entity.getId()).keySet();
            final ImmutableMap<ComponentType, EntityTypeAllowedComponent> componentConfig = entityComponentConfig.get(entity.getType());
            for (final Map.Entry<ComponentType, EntityTypeAllowedComponent> configuredComponent : componentConfig.entrySet()) {
                if (!existingComponents.contains(configuredComponent.getKey())) {
                    missingComponentBuilder.add(createDefaultEntityComponent(entity, configuredComponent.getValue(), configuredComponent.getKey()));
                }
            }
        }

        final ImmutableSet<DBEntityComponent> missingComponents = missingComponentBuilder.build();
        // When nothing is missing, no transaction is opened and the table already loaded is
        // returned without a second query.
        if (missingComponents.isEmpty()) {
            return components;
        }

        // The new component rows and their module data are created in one transaction, so a
        // failure in either leaves neither behind.
        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
            @Override protected void doInTransactionWithoutResult(final TransactionStatus status) {
                _entityDAO.addComponentToEntities(missingComponents);
                final ImmutableListMultimap.Builder<ComponentType, DBEntity> entitiesPerType = ImmutableListMultimap.builder();
                for (final DBEntityComponent component : missingComponents) {
                    // This lookup relies on the keys of entities matching the entity ids. A
                    // component whose parent id is not a key would put null into the multimap
                    // builder.
                    entitiesPerType.put(component.getComponentType(), entities.get(component.getParentId()));
                }
                _moduleService.create(entitiesPerType.build(), collector);
            }
        });

        // The table is reloaded after the insert so the result holds the stored state of the newly
        // added components, not just the in-memory defaults.
        return _entityDAO.getComponentsByEntityIds(entities.keySet());
    }

    /**
     *
     * @param entities All items
     * @param entityComponentConfig Cache with stored {@link #getEntityComponentConfig(EntityType)}
     * @param daoResult Table with the components loaded from the database. Missing configured ones are logged as error.
     * @return Components of the given entities, restricted to the configured component types.
     */
    @Nonnull
    private ImmutableTable<EntityId, ComponentType, DBEntityComponent> buildComponentsByEntities(
            @Nonnull final Iterable<DBEntity> entities,
            @Nonnull final EntityCompontenConfigCache entityComponentConfig,
            @Nonnull final ImmutableTable<EntityId, ComponentType, DBEntityComponent> daoResult) {
        final ImmutableTable.Builder<EntityId, ComponentType, DBEntityComponent> resultBuilder = ImmutableTable.builder();

        for (final DBEntity entity : entities) {
            final EntityId entityId = entity.getId();
            final ImmutableMap<ComponentType, DBEntityComponent> result = daoResult.row(entityId);
            final EntityType entityType = entity.getType();
            final ImmutableSet<ComponentType> componentTypeSet = entityComponentConfig.get(entityType).keySet();
            // Missing configured components are only logged. The entity is still returned with
            // whatever components exist.
            if (!result.keySet().containsAll(componentTypeSet)) {
                LOG.error("Not all modules can be loaded! Id:{}, Type:{}, Missing Modules: {}",
                        entityId, entityType, Sets.filter(componentTypeSet, Predicates.not(Predicates.in(result.keySet()))));
            }
            for (final DBEntityComponent component : result.values()) {
                final ComponentType componentType = component.getComponentType();
                // Stored components whose type is no longer configured for the entity type are
                // dropped from the result but stay in the database.
                if (componentTypeSet.contains(componentType)) {
                    resultBuilder.put(component.getParentId(), componentType, component);
                }
            }
        }

        return resultBuilder.build();
    }

    /**
     * creates a {@link DBEntityComponent} accoarding to the configuration.
     * @param entity - Parent entity.
     * @param configuredComponent - Configuration.
     * @param componentType - Component type to instanciate. Usally is equal to {@link EntityTypeAllowedComponent#getComponentType()}.
     * @return a new {@link DBEntityComponent}.
     */
    @Nonnull
    private DBEntityComponent createDefaultEntityComponent(
            @Nonnull final DBEntity entity, @Nonnull final EntityTypeAllowedComponent configuredComponent
            , @Nonnull final ComponentType componentType) {

        // Options marked as pre-selected become the default open-for roles of a new component.
        final ImmutableSet<String> defaultRoles = configuredComponent.getOptions().getOptionNamesFiltered(ConfOption.IS_PRE_SELECTED);
        return new DBEntityComponent(entity.getId(), componentType, configuredComponent.getPosition(), configuredComponent.getDefaultOrder()
                , configuredComponent.isDefaultVisible(), defaultRoles, configuredComponent.getOptionsAsAuthorityModels().asList(), null);
    }

    @Nonnull
    private ImmutableMap<ComponentType, EntityTypeAllowedComponent> getEntityComponentConfig(final EntityType entityType) {
        try {
            final ConfFile configFile = _configFileService.getConfigFile();
            final ListMultimap<ComponentPosition, ConfComponentType> positions = configFile.getComponentPosition(Path.builder().add(entityType).build());

            final ImmutableMap.Builder<ComponentType, EntityTypeAllowedComponent> result = ImmutableMap.builder();
            // Order counts only the components that are actually added. For example, positions A,
            // B (no write options), C give A order 0 and C order 1. Numbering follows the entry
            // order of the position multimap.
            int order = 0;
            for (final Map.Entry<ComponentPosition, ConfComponentType> entry : positions.entries()) {
                final ConfComponentType confComponent = entry.getValue();
                final ComponentType componentType = confComponent.getComponentType();
                final ConfOptionsFor options = configFile.getConfOption(Path.builder().add(entityType).add(componentType).add(StaticRight.ENTITY_WRITE).build());
                // Component types without options for ENTITY_WRITE are left out of the
                // configuration entirely. They are therefore never created and are filtered from
                // results.
                if (options != null) {
                    final EntityTypeAllowedComponent dbEntityTypeAllowedComponent = new EntityTypeAllowedComponent(componentType, entry.getKey(), order, options, confComponent.isDefaultVisible());
                    result.put(componentType, dbEntityTypeAllowedComponent);
                    order++;
                }
            }

            return result.build();
        } catch (final EvalException e) {
            LOG.error("Could not load default component configuration", e);
            // Config evaluation errors are logged and rethrown as ServiceException, so callers
            // never get a partial configuration.
            throw new ServiceException(e);
        }

    }

    @Override
    public ImmutableMap<ComponentType, ComponentModel> getVisibleComponentsByEntity(final EntityItem entity, final SearchAuthorizationCheckContext authorizationContext) {

        final Collection<ComponentPositionConfig> allowedComponents = getAllowedComponentsByEntity(entity, authorizationContext).values();

        final Iterable<ComponentPositionConfig> visibleComponents = Iterables.filter(allowedComponents, ComponentPositionConfig.IS_VISIBLE);
        final ImmutableMap.Builder<ComponentType, ComponentModel> result = ImmutableMap.builder();

        for (final ComponentPositionConfig c : visibleComponents) {
            try {
                final ModuleData correspondingModuleData = _moduleService.getModule(authorizationContext, entity, c.getType());
                // A null module is still shown, but a module without data hides its component.
                if (correspondingModuleData == null || correspondingModuleData.hasData()) {
                    result.put(c.getType(), new ComponentModel(entity.getId(), c, correspondingModuleData));
                }
            }
            catch (final InvalidIDException e) {
                LOG.warn(e.getMessage());
            }
        }
        return result.build();
    }

    @Override
    public Map<ComponentType, ComponentPositionConfig> getAllowedComponentsByEntity(final EntityItem item, final AuthorizationCheckContext authorizationContext) {
        // The read check comes first because loading components below may insert missing
        // components and fire events.
        authorizationContext.check(item, StaticEntityAction.ENTITY_READ_DETAILS);
        final DBEntity entity = item.getEntity();
        final Map<ComponentType, EntityTypeAllowedComponent> entityComponentConfig = getEntityComponentConfig(entity.getType());

        final Map<ComponentType, DBEntityComponent> componentsByEntity = getComponentsByEntity(entity);

        // Maps.transformValues returns a lazy view, so apply runs again on every value access.
        // Callers needing a stable copy must copy it, as setEntityComponentPositions does.
        return Maps.transformValues(componentsByEntity, new Function<DBEntityComponent, ComponentPositionConfig>() {

            @Override
            public ComponentPositionConfig apply(final DBEntityComponent c) {
                // Components returned by getComponentsByEntity are restricted to configured types,
                // so this lookup finds a config as long as the configuration is unchanged between
                // the two reads.
                final EntityTypeAllowedComponent entityTypeConfig = entityComponentConfig.get(c.getComponentType());
                final ImmutableSet<AuthorityModel> availableRolesToOpenFor = entityTypeConfig.getOptionsAsAuthorityModels();
                return new ComponentPositionConfig(c.getComponentType(), c.getPosition(), c.getOrder(), c.isVisible(), c.getOpenForAuthNames(), availableRolesToOpenFor,
                        c.getCustomizedTitle());
            }

        });
    }

    /**
     * @param searchDepth - how deep the parents are searched.
     * @return an iterator over the parents of the given entity.
     */
    @Override
    public Iterator<ObjectWithDepth<DBEntity>> getAllParents(final EntityId id
            , final boolean includeStartPointInResult, final boolean skipDuplicates, final EntityService.SearchDepth searchDepth) {
        // The predicates receive the start id so it can be included in or excluded from the
        // result.
        return searchParentsWithDepth(id, new ParentSearchPredicates(id, searchDepth, includeStartPointInResult), skipDuplicates);
    }

    /**
     * @return an iterator over the parents found from the given start.
     */
    @Override
    public Iterator<DBEntity> searchParents(final EntityId start, final EntityService.SearchPredicates searchPredicates) {
        return searchParents(Collections.singletonList(start), searchPredicates);
    }

    /**
     * @param searchPredicates - predicate, that defines the actual behavior.
     * @param skipDuplicates - skip duplicates or no not return the duplicate.
     * @return an iterator over the parents found from the given starts.
     */
    @Override
    public Iterator<DBEntity> searchParents(final Collection<EntityId> starts, final EntityService.SearchPredicates searchPredicates, final boolean skipDuplicates) {
        // Drops the depth information. A null element passes through as null.
        return Iterators.transform(new SearchIterator(starts, searchPredicates, this, skipDuplicates), new Function<ObjectWithDepth<DBEntity>, DBEntity>() {

            @Override
            public DBEntity apply(final ObjectWithDepth<DBEntity> input) {
                return input != null ? input.getObject() : null;
            }

        });
    }

    /**
     * @param searchPredicates - predicate, that defines the actual behavior.
     * @return an iterator over the parents found from the given starts, skipping duplicates.
     */
    @Override
    public Iterator<DBEntity> searchParents(final Collection<EntityId> starts, final EntityService.SearchPredicates searchPredicates) {
        // Duplicates are skipped by default.
        return searchParents(starts, searchPredicates, true);
    }

    /**
     * @return an iterator over the parents found from the given start.
     *         The search depth is represented in the returned {@link ObjectWithDepth}.
     */
    @Override
    public Iterator<ObjectWithDepth<DBEntity>> searchParentsWithDepth(final EntityId start
            , final EntityService.SearchPredicates searchPredicates) {
        return searchParentsWithDepth(Collections.singletonList(start), searchPredicates);
    }

    /**
     * @return an iterator over the parents found from the given start.
     *         The search depth is represented in the returned {@link ObjectWithDepth}.
     */
    @Override
    public Iterator<ObjectWithDepth<DBEntity>> searchParentsWithDepth(final EntityId start
            , final EntityService.SearchPredicates searchPredicates, final boolean skipDuplicates) {
        return searchParentsWithDepth(Collections.singletonList(start), searchPredicates, skipDuplicates);
    }

    /**
     * @return an iterator over the parents found from the given starts.
     *         The search depth is represented in the returned {@link ObjectWithDepth}.
     */
    @Override
    public Iterator<ObjectWithDepth<DBEntity>> searchParentsWithDepth(final Collection<EntityId> starts, final EntityService.SearchPredicates searchPredicates) {
        // Duplicates are skipped by default.
        return searchParentsWithDepth(starts, searchPredicates, true);
    }

    /**
     * @return an iterator over the parents found from the given starts.
     *         The search depth is represented in the returned {@link ObjectWithDepth}.
     */
    @Override
    public Iterator<ObjectWithDepth<DBEntity>> searchParentsWithDepth(final Collection<EntityId> starts
            , final EntityService.SearchPredicates searchPredicates, final boolean skipDuplicates) {
        return new SearchIterator(starts, searchPredicates, this, skipDuplicates);
    }

    /**
     * Apply given action rights & adjust component position configuration.
     * The updated components are stored and an {@link EntityComponentPositionsChangedEvent} is posted.
     */
    @Override
    public void setEntityComponentPositions(final EntityId entityId
            , final Iterable<ComponentPositionConfig> positions, final AuthorizationCheckContext authorizationContext) {
        final DBEntity entity = getByIdNotNull(entityId);
        final EntityItem entityItem = new EntityItem(entity);
        // Modifying the settings tab is the minimum right. Moving and enabling are restricted
        // separately below.
        authorizationContext.check(entityItem, Actions.entityModifyTab(TabNameForConfiguration.SETTINGS));
        final Map<ComponentType, EntityTypeAllowedComponent> entityComponentConfig = getEntityComponentConfig(entity.getType());
        // The stored configuration is only needed when moving or enabling is not permitted, so it
        // is loaded on demand rather than up front.
        final LazyLoader<ImmutableMap<ComponentType, ComponentPositionConfig>> components = new LazyLoader<ImmutableMap<ComponentType, ComponentPositionConfig>>() {
            @Override
            protected ImmutableMap<ComponentType, ComponentPositionConfig> load() {
                // The copy freezes the lazy transformed view into an immutable map.
                return ImmutableMap.copyOf(getAllowedComponentsByEntity(entityItem, authorizationContext));
            }
        };
        // Both permissions are checked once per call, not once per component.
        final boolean mayMove = authorizationContext.may(entityItem, StaticEntityAction.ENTITY_MOVE_COMPONENTS);
        final boolean mayEnable = authorizationContext.may(entityItem, StaticEntityAction.ENTITY_ENABLE_COMPONENTS);

        boolean didUpdate = false;
        for (final ComponentPositionConfig p : positions) {
            final ImmutableSet<String> openFor = p.getOpenFor();
            // Forced roles come from the component configuration of the entity type, not from the
            // request.
            final ImmutableSet<String> forcedByConfig = entityComponentConfig.get(p.getType()).getOptions().getOptionNamesFiltered(ConfOption.IS_FORCED);
            final Sets.SetView<String> missing = Sets.difference(forcedByConfig, openFor);
            if (!missing.isEmpty()) {
                // A missing forced role is only warned about. It is added anyway by the union when
                // the component is stored.
                LOG.warn("MISSING FORCED-ROLE\nSomeone tried to save Component-Privacy for {} of type {} without the required roles {}", entity.getId(), p.getType(), missing);
            }
            final ComponentPositionConfig visibilitySource = existingOrNew(mayEnable, components, p);
            final ComponentPositionConfig moveSource = existingOrNew(mayMove, components, p);
            // Position and order come from moveSource, and visibility comes from visibilitySource.
            // Open-for roles always include the forced roles, and the customized title is always
            // taken from the request.
            final DBEntityComponent dbc = new DBEntityComponent(entity.getId(), p.getType(), moveSource.getPosition(), moveSource.getOrder()
                    , visibilitySource.isVisible(), Sets.union(openFor, forcedByConfig), Lists.newArrayList(), p.getCustomizedTitle());
            _entityDataService.updateComponentPosition(dbc);
            didUpdate = true;
        }
        // The event is posted only if at least one position was stored. An empty positions
        // iterable writes nothing and posts nothing.
        if (didUpdate) {
            _eventBus.post(new EntityComponentPositionsChangedEvent(entityId));
        }
    }

    /**
     * Returns the given config if the change is allowed, otherwise the stored config of the same component type, if any.
     */
    @Nonnull
    private static ComponentPositionConfig existingOrNew(final boolean may, @Nonnull final LazyLoader<ImmutableMap<ComponentType, ComponentPositionConfig>> components, @Nonnull final ComponentPositionConfig p) {
        // If the change is permitted, the requested config is used as is.
        if (may) {
            return p;
        }
        final ComponentPositionConfig result = components.get().get(p.getType());
        // Without a stored component of that type, the requested values are used even though the
        // change was not permitted.
        return (result != null) ? result : p;
    }
}
