package de.braretix.onx.container.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;
import com.google.common.collect.SetMultimap;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContextWithUserId;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.DynamicAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.action.StaticItemAction;
import de.braretix.onx.common.shared.model.action.VisibleActionSet;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityPrivacyMigrationService;
import de.braretix.onx.container.business.EntityReadWriteDataService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityTypeAppMappingService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.business.ObjectWithDepth;
import de.braretix.onx.container.business.TestEntityService;
import de.braretix.onx.container.business.events.EntityVersionDeletedEvent;
import de.braretix.onx.container.business.events.EntityVersionReleaseEvent;
import de.braretix.onx.container.business.events.EntityVersionUpdateEvent;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityBadgeBean;
import de.braretix.onx.container.shared.model.EntityBadgeSetters;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityInfoTabPrivacySettings;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.MenuCreateEntityInfo;
import de.braretix.onx.container.shared.model.MyMemberStatus;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.events.EntityUpdateEvent;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.like.shared.model.SubscriptionStatus;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;
import de.braretix.onx.util.shared.NullPermeableFunction;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("entityService")
public class EntityServiceImpl implements ServerEventHandler, TestEntityService,
        EntityPrivacyMigrationService {

    /**
     * Builds one badge per entity. Entities the user may not read in detail get a placeholder
     * instead of a full badge. Versions are loaded only for types whose release process is
     * mandatory, so for all other entities both version arguments are null.
     */
    @Nonnull
    public ImmutableMap<EntityId, EntityBadge> createBadges(final Iterable<DBEntity> entities,
            final Map<EntityId, EntityInfo> parentsAsTeaser,
            @Nonnull final AuthorizationCheckContextWithUserId authorizationContext) {

        final ImmutableSet<DBEntity> versionedEntities = FluentIterable.from(entities)
                .filter(new Predicate<DBEntity>() {
                    @Override
                    public boolean apply(DBEntity input) {
                        return input != null && _entityConfig.releaseProcessMandatory(input.getType());
                    }
                }).toSet();

        // Maps.uniqueIndex throws IllegalArgumentException on a repeated key. toSet() above only
        // drops entities that are equal to each other, so two distinct DBEntity objects sharing an
        // id still throw.
        final ImmutableMap<EntityId, DBEntity> versionedEntitiesMap = Maps.uniqueIndex(versionedEntities,
                DBEntity.TO_ENTITY_ID);

        final ImmutableMap<EntityId, EntityVersionClientModel> versions = ImmutableMap.copyOf(Maps.transformValues(
                _entityVersionService.getCurrentEntityVersions(versionedEntitiesMap.keySet(), authorizationContext),
                new Function<EntityVersion, EntityVersionClientModel>() {
                    @Override
                    public EntityVersionClientModel apply(final EntityVersion input) {
                        return new EntityVersionClientModel(input);
                    }
                }));

        // This holds the last public version per entity, separate from the current version above.
        // Entities without one get null.
        final ImmutableMap<EntityId, EntityVersionClientModel> publicVersions = ImmutableMap.copyOf(Maps.transformValues(
                _entityVersionService.getPublicVersions(versionedEntitiesMap.keySet(), authorizationContext),
                new Function<EntityVersion, EntityVersionClientModel>() {
                    @Override
                    public EntityVersionClientModel apply(final EntityVersion input) {
                        return new EntityVersionClientModel(input);
                    }
                }));

        final ImmutableMap.Builder<EntityId, EntityBadge> result = ImmutableMap.builder();

        // A single batched authorization call covers all entities. The result is keyed by
        // Optional<EntityId>, so lookups must wrap the id in Optional.of.
        final ImmutableSetMultimap<Optional<EntityId>, StaticEntityAction> allowedActions = //
                authorizationContext.may(Iterables.transform(entities, EntityItem.FROM_DBENTITY),
                        ImmutableSet.of(StaticEntityAction.ENTITY_READ_DETAILS));

        for (final DBEntity entity : entities) {
            final EntityId entityId = entity.getId();

            final EntityBadge badge;
            if (allowedActions.get(Optional.of(entityId)).contains(StaticEntityAction.ENTITY_READ_DETAILS)) {
                final EntityBadgeBean ebb = new EntityBadgeBean();
                initialiseBadge(entity, ebb, parentsAsTeaser, versions.get(entityId), publicVersions.get(entityId),
                        authorizationContext);
                badge = ebb;
            } else {
                badge = createPlaceholder(entity, authorizationContext);
            }

            // ImmutableMap.Builder.build() throws IllegalArgumentException on duplicate keys, so
            // entities must not contain the same id twice.
            result.put(entity.getId(), badge);
        }

        return result.build();
    }
    private void initialiseBadge(@Nonnull final DBEntity dbBean, @Nonnull final EntityBadgeSetters badge,
            @Nullable final Map<EntityId, EntityInfo> parentsAsTeaser,
            @Nullable final EntityVersionClientModel currentVersion,
            @Nullable final EntityVersionClientModel lastPublicVersion,
            @Nonnull final AuthorizationCheckContextWithUserId authorizationContext) {

        copyDBToBadge(dbBean, badge, currentVersion, lastPublicVersion, true, authorizationContext);

        // getLinkedEntities may be null. Linked entities are set only when the entity has links
        // and a teaser map was passed; otherwise the badge's linked entities are left unchanged.
        if ((dbBean.getLinkedEntities() != null) && (parentsAsTeaser != null)) {
            badge.setLinkedEntities(FluentIterable.from(dbBean.getLinkedEntityIds())
                    .transform(Functions.forMap(parentsAsTeaser, null)).toList());
        }
    }

    @Override
    @Nonnull
    public ImmutableMap<EntityId, MyMemberStatus> getMyMemberStatus(
            @Nonnull final AuthorizationContextWithUserId authContext, @Nonnull final Map<EntityId, DBEntity> entities) {
        final PersonId userId = authContext.getUserId();

        // Memberships for all entities are loaded in a single call.
        final Map<EntityId, EntityMemberWithEntityType> memberships =
                _entityMemberService.getMemberByPersonIdAndEntityIds(userId, entities.keySet());

        // An entity without a membership gets an empty role set, so every key of entities receives
        // a status rather than being left out.
        return ImmutableMap.copyOf(Maps.transformValues(entities, new NullPermeableFunction<DBEntity, MyMemberStatus>() {
            @Override
            protected MyMemberStatus applySafe(@Nonnull final DBEntity input) {
                // A missing membership arrives here as null.
                final EntityMemberWithEntityType member = memberships.get(input.getId());
                return new MyMemberStatus(member != null ? member.getRoles() : ImmutableSet.<Role> of(),
                        isEntityClosed(input));
            }
        }));
    }

    @Override
    @Nonnull
    public ImmutableListMultimap<EntityId, DBPrivacySelection> getPrivacySelectedAuthoritiesFromDB(
            final Set<EntityId> entityIds) {
        return _entityDataService.getPrivacySelectedAuthorities(entityIds);
    }

    @Subscribe
    @AllowConcurrentEvents
    public void handleEntityVersionEvent(@Nonnull final EntityVersionUpdateEvent updateEvent) {
        final EntityId entityId = updateEvent.getVersion().getEntityId();
        _updateHandler.onChange(new EntityUpdateEvent(entityId));
    }

    /**
     * A release changes the modify date instead of emitting an update event directly.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void handleEntityVersionEvent(@Nonnull final EntityVersionReleaseEvent releaseEvent) {
        updateEntityModifyDate(releaseEvent.getVersion().getEntityId(), false);
    }

    @Subscribe
    @AllowConcurrentEvents
    public void handleEntityVersionDeleteEvent(@Nonnull final EntityVersionDeletedEvent deleteEvent) {
        final EntityId entityId = deleteEvent.getEntityId();
        _updateHandler.onChange(new EntityUpdateEvent(entityId));
    }

    @Override
    @Nonnull
    public ImmutableList<EntityInfo> getParentsEntityInfosSortedByName(final EntityId id,
            final boolean includeStartPointInResult, final boolean noDuplicates,
            final EntityService.SearchDepth searchDepth,
            final AuthorizationCheckContextWithLocale authorizationContext) {
        // The depth of each parent is discarded, and entries without an object are filtered out
        // before the infos are built.
        final Iterator<ObjectWithDepth<DBEntity>> parents = getAllParents(id, includeStartPointInResult, noDuplicates,
                searchDepth);
        final ImmutableList<DBEntity> entities = ImmutableList
                .copyOf(Iterators.filter(Iterators.transform(parents, ObjectWithDepth.<DBEntity> getObjectFunction()),
                        Predicates.notNull()));

        final ImmutableMap<EntityId, EntityInfo> entityInfos = createInfos(entities, authorizationContext);
        // Ordering.immutableSortedCopy is a stable sort, so infos with equal names keep the order
        // of the info map.
        return Ordering.from(EntityInfo.NAME_COMPARATOR).immutableSortedCopy(entityInfos.values());
    }

    /** Map {@link VisibleActionSet} to corresponding list of {@link Action Actions}. */
    @Nonnull
    private ImmutableSet<Action> getActionsFor(@Nonnull final VisibleActionSet actionEnv) {
        // Action sets without a case here map to an empty set and grant nothing.
        switch (actionEnv) {
            case OPTIONS_MODULE:
                return getClientCheckEntityActions();
            case SEARCH_BADGES:
                return getEntityBadgeActions();
            default:
                return ImmutableSet.of();
        }
    }

    @Nonnull
    @Override
    public ImmutableSetMultimap<EntityId, Action> getAllowedEntityActions(
            @Nonnull final Set<EntityId> entities,
            @Nonnull final VisibleActionSet actionEnv, @Nonnull final Map<? extends ItemId, SubscriptionStatus> subscriptions,
            @Nonnull final AuthorizationCheckContextWithUserId auth) {
        final ImmutableSetMultimap.Builder<EntityId, Action> result = ImmutableSetMultimap.builder();
        // The permitted actions come from three sources: authorization for the action set,
        // subscription status, and archive permission. Any VisibleActionSet without its own case
        // contributes no authorized actions, so only like and archive actions can appear.
        final ImmutableSetMultimap<Optional<EntityId>, Action> may = auth.mayByIds(entities, getActionsFor(actionEnv));

        final ImmutableSet<EntityId> mayArchive = _entityVersionService.mayArchiveEntities(entities, auth);

        for (final EntityId id : entities) {
            result.putAll(id, may.get(Optional.of(id)));

            final de.braretix.onx.like.shared.model.SubscriptionStatus subscriptionStatus = subscriptions.get(id);
            // subscriptions must hold an entry for every id in entities. A missing id gives null
            // here, and calling maySubscribe on it throws a NullPointerException.
            if (subscriptionStatus.maySubscribe()) {
                result.put(id, StaticItemAction.LIKE_SUBSCRIBE);
            }
            if (subscriptionStatus.mayUnsubscribe()) {
                result.put(id, StaticItemAction.UNLIKE_UNSUBSCRIBE);
            }
            if (mayArchive.contains(id)) {
                result.put(id, StaticEntityAction.ENTITY_ARCHIVE);
            }
        }

        return result.build();
    }

    @Nonnull
    @Override
    public ImmutableSetMultimap<EntityId, Action> getAllowedEntityActions(
            @Nonnull final Set<EntityId> entities,
            @Nonnull final VisibleActionSet actionEnv, @Nonnull final AuthorizationCheckContextWithUserId auth) {

        // Subscription status is fetched for all entities in one call. This also satisfies the
        // overload's rule that every id has an entry.
        final ImmutableMap<ItemId, de.braretix.onx.like.shared.model.SubscriptionStatus> subscriptions = _likeService
                .getExplicitSubscriptionStatus(entities, auth);
        return getAllowedEntityActions(entities, actionEnv, subscriptions, auth);
    }

    @Nonnull
    @Override
    public MenuCreateEntityInfo getPageMenuCreateEntityInfo(
            @Nonnull final AuthorizationCheckContext authorizationContext) {
        return getMenuCreateEntityInfo(CoreApp.SOCIAL, authorizationContext);
    }

    @Nonnull
    @Override
    public MenuCreateEntityInfo getNewsMenuCreateEntityInfo(
            @Nonnull final AuthorizationCheckContext authorizationContext) {
        return getMenuCreateEntityInfo(CoreApp.ARCHIVED_NEWS, authorizationContext);
    }

    /**
     * Permission is checked in two stages, and the second stage sees only the types that passed
     * the first.
     */
    @Nonnull
    private MenuCreateEntityInfo getMenuCreateEntityInfo(@Nonnull final CoreApp app,
            @Nonnull final AuthorizationCheckContext authorizationContext) {
        // Each entity type of the app must map to its own startpage create action, because
        // uniqueIndex rejects two types that share an action.
        final ImmutableMap<DynamicAction, EntityType> startpageCreateActions = Maps.uniqueIndex(
                _entityTypeAppMappingService.getEntityTypesForApp(app), Actions::startpageCreateEntity);
        final ImmutableSet<Action> createOnStartpageAllowedActions = authorizationContext
                .may(startpageCreateActions.keySet());

        final Collection<EntityType> allowedEntityTypesOnStartPage = Maps.filterKeys(startpageCreateActions,
                Predicates.in(createOnStartpageAllowedActions)).values();

        // If no type may be created on the start page, the result has no types and no default
        // entity. If the second check below leaves no types, the default entity id is still set.
        if (allowedEntityTypesOnStartPage.isEmpty()) {
            return new MenuCreateEntityInfo(ImmutableSet.of(), null);
        }

        // This second stage checks the plain create permission, but only for types that passed the
        // startpage check. For example, with types A, B and C, startpage allowed for A and B, and
        // create allowed only for B, the result is {B} plus the default entity id.
        final ImmutableMap<DynamicAction, EntityType> createActions = Maps.uniqueIndex(allowedEntityTypesOnStartPage,
                Actions::entityCreate);
        final ImmutableSet<Action> createAllowedAction = authorizationContext.may(createActions.keySet());
        final ImmutableSet<EntityType> allowedEntityTypes = ImmutableSet
                .copyOf(Maps.filterKeys(createActions, Predicates.in(createAllowedAction)).values());
        return new MenuCreateEntityInfo(allowedEntityTypes, _settings.getDefaultEntityId());
    }

    @Nonnull
    @Override
    public EntityInfoTabPrivacySettings getEntityInfoTabPrivacySettings(@Nonnull final EntityId entityId,
            @Nonnull final AuthorizationCheckContext authorizationContext) {
        // Read permission is checked before any privacy data is loaded.
        DBEntity entity = getByIdNotNull(entityId);
        EntityItem item = new EntityItem(entity);
        authorizationContext.check(item, StaticEntityAction.ENTITY_READ_DETAILS);

        final ImmutableSet<String> workstreamPublicRoles = FluentIterable
                .from(_configService.getWorkstreamPublicRoles()).transform(Role.TO_NAME).toSet();

        final ImmutableSetMultimap<DBPrivacyType, String> privacySettings = getPrivacySelectedAuthorityNames(item,
                ImmutableSet.of(DBPrivacyType.VISIBILITY, DBPrivacyType.JOINING, DBPrivacyType.JOIN_REQUEST,
                        DBPrivacyType.INVITING));
        // This is true when at least one configured workstream-public role is selected for
        // visibility. For example, public roles {X} with visibility {X, Y} give true. The last
        // constructor argument only tells whether any such roles are configured at all.
        boolean workstreamPublicVisible = !Collections.disjoint(workstreamPublicRoles,
                privacySettings.get(DBPrivacyType.VISIBILITY));

        final ImmutableListMultimap<DBPrivacyType, AuthorityModel> allAvailableRuleAuthNames = _entityConfig
                .getAllAvailableRuleAuthNames(entity.getType());
        final EntityInfoTabPrivacySettings response = new EntityInfoTabPrivacySettings(
                getVisibleRoles(allAvailableRuleAuthNames, privacySettings, DBPrivacyType.VISIBILITY),
                getVisibleRoles(allAvailableRuleAuthNames, privacySettings, DBPrivacyType.JOINING),
                getVisibleRoles(allAvailableRuleAuthNames, privacySettings, DBPrivacyType.JOIN_REQUEST),
                getVisibleRoles(allAvailableRuleAuthNames, privacySettings, DBPrivacyType.INVITING),
                workstreamPublicVisible, !workstreamPublicRoles.isEmpty());

        return response;
    }
    /**
     * Narrows both inputs to one privacy type before intersecting them.
     */
    @Nonnull
    private ImmutableSet<String> getVisibleRoles(@Nonnull final Multimap<DBPrivacyType, AuthorityModel> allAvailableRuleAuthNames,
            @Nonnull final SetMultimap<DBPrivacyType, String> privacySettings, @Nonnull final DBPrivacyType type) {
        return getVisibleRoles(privacySettings.get(type), allAvailableRuleAuthNames.get(type));
    }
    /**
     * Returns the names of available authorities that are both selected and visible, in the order
     * of availableRuleAuthNames and without duplicates. Selected names that have no configured
     * authority are dropped.
     */
    @Nonnull
    private ImmutableSet<String> getVisibleRoles(@Nonnull final Set<String> privacySetting,
            @Nonnull final Iterable<? extends AuthorityModel> availableRuleAuthNames) {
        return FluentIterable.from(availableRuleAuthNames) //
                .filter(Predicates.compose(Predicates.in(privacySetting), AuthorityModel.TO_NAME)) //
                .filter(AuthorityModel.IS_VISIBLE) //
                .transform(AuthorityModel.TO_NAME).toSet();
    }

    @Nonnull
    @Override
    public ImmutableSet<String> getPrivacySettings(@Nonnull EntityId entityId, @Nonnull DBPrivacyType type,
            @Nonnull AuthorizationCheckContext authCtx) {
        // Read permission is checked before the selected authority names are read.
        DBEntity entity = InvalidIdServiceException.check(getById(entityId));

        EntityItem entityItem = new EntityItem(entity);
        authCtx.check(entityItem, StaticEntityAction.ENTITY_READ_DETAILS);

        final ImmutableSet<String> rawRoleNames = getPrivacySelectedAuthorityNames(entityItem, type);
        final ImmutableList<AuthorityModel> availableRuleAuthNames = _entityConfig.getAvailableRuleAuthNames(entity.getType(),
                type);
        return getVisibleRoles(rawRoleNames, availableRuleAuthNames);
    }

    @Override
    public void updateLastDriveChangeVersion(final EntityId entityId, final int newLastDriveChangeVersion) {
        _entityDataService.updateLastDriveChangeVersion(entityId, newLastDriveChangeVersion);
    }

    @Override
    public boolean areLinkedEntitiesEqual(final DBEntity e0, final DBEntity e1) {
        return Objects.equal(FluentIterable.from(e0.getLinkedEntities())//
                .transform(DBEntityLink.CLONE_PARENT_SIDE)//
                .filter(Predicates.notNull()).toSet(), //
                FluentIterable.from(e1.getLinkedEntities()) //
                .transform(DBEntityLink.CLONE_PARENT_SIDE) //
                .filter(Predicates.notNull()).toSet());
    }

    @Override
    @Nonnull
    public ImmutableSet<EditEntityHistoryTokenTabName> getVisibleEntityEditTabs(
	    @Nonnull final EntityType type,
	    @Nonnull final ImmutableSet<Action> tabPermissions,
	    @Nonnull final ImmutableMap<EntityType, DBEntityLinkedEntityPrivacy> entityLinkedPrivacy) {
        return new VisibleEntityEditTabPredicate(type, tabPermissions, entityLinkedPrivacy).allVisible();
    }

    @Override
    @Nonnull
    public CoreApp getAppForGlobalId(@Nonnull final GlobalId globalId) {
        final DBEntity entity = getParentEntity(globalId);
        // A global id that resolves to no entity falls back to ENTITY_DEFAULT.
        return entity != null ? getAppForEntityType(entity.getType()) : CoreApp.ENTITY_DEFAULT;
    }

    @CheckForNull
    private DBEntity getParentEntity(@Nonnull final GlobalId globalId) {
        // An entity id resolves to the entity itself; any other global id resolves to the entity
        // that contains it.
        if (globalId instanceof EntityId) {
            return getById((EntityId) globalId);
        }

        try {
            return _itemService.getParentEntity(globalId);
        } catch (final InvalidIDException e) {
            return null;
        }
    }

    @Override
    @Nonnull
    public CoreApp getAppForEntityType(@Nonnull final EntityType entityType) {
        return _entityTypeAppMappingService.getAppForEntityType(entityType);
    }

    @Nonnull
    @Override
    public Set<EntityId> getAllForTenant(@Nonnull TenantId tenantId) {
        return _entityDAO.getAllForTenant(tenantId);
    }

    @Override
    @CheckForNull
    public String getTenantName(@Nullable TenantId tenantId) {
        // Both a null tenant id and an unknown tenant yield null.
        if (tenantId == null) {
            return null;
        }
        java.util.Optional<Tenant> tenant = _tenantService.getTenantById(tenantId);
        return tenant.map(Tenant::getName).orElse(null);
    }

    @Override
    public void allowEntityReadForTenantReaders(@Nonnull Set<EntityId> entityIds, @Nonnull String allowForRole) {
        // Only ids that getByIds resolves are touched.
        Map<EntityId, DBEntity> entityMap = getByIds(entityIds);
        // The condition holds only while allowForRole is not yet among the current visibility
        // roles.
        entityMap.values().forEach(entity -> addAuthorityToPrivacyTypeForEntity(entity, DBPrivacyType.VISIBILITY,
                currentRoles -> !currentRoles.contains(allowForRole), allowForRole));
    }

    @Autowired
    private EntityDAO _entityDAO;

    @Autowired
    private Settings _settings;

    @Autowired
    private EntityMemberService _entityMemberService;

    @Autowired
    private EntityConfigService _entityConfig;

    @Autowired
    private LikeService _likeService;

    @Autowired
    private UpdateEventHandler _updateHandler;

    @Autowired
    private EntityReadWriteDataService _entityDataService;

    @Autowired
    private EntityVersionService _entityVersionService;

    @Autowired
    private ItemService _itemService;

    @Autowired
    private ConfigService _configService;

    @Autowired
    private TenantService _tenantService;

    @Autowired
    private EntityTypeAppMappingService _entityTypeAppMappingService;
}
