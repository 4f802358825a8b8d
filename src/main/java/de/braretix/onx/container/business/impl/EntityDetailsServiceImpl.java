/*
 * Builds the detail view of one entity for the current user. It gathers the subscription status,
 * the allowed actions and the membership first, then refuses with EntityDetailsNotVisibleException
 * when detail reading is not allowed. Otherwise it counts visible children once and reuses that
 * map for the profile count, the document option and the per-entity-type options. It then copies
 * database fields, linked parents, inherited admin and member flags, components, version data and
 * the assignee into the result. The collaborators are injected Spring services, and each call of
 * the lookup methods passes a single entity through batch-shaped APIs.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;

import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.OptionsItem;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.DynamicAction;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.action.VisibleActionSet;
import de.braretix.onx.common.shared.model.component.ComponentTypes;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.business.EntityDetailsService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityDetailsNotVisibleException;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MyMemberStatus;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.like.shared.model.SubscriptionStatus;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.searchnew.shared.model.ArchiveSubFilter;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypeCountType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.survey.business.SurveyService;
import de.braretix.onx.videolink.business.VideolinkService;

import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton whose only fields are injected services, so no state is shared between requests
 * through this class.
 */
@Service
public class EntityDetailsServiceImpl implements EntityDetailsService {

    @Autowired
    private EntityService _entityService;
    @Autowired
    private EntityChildrenService _entityChildrenService;
    @Autowired
    private LikeService _likeService;
    @Autowired
    private EntityConfigService _entityConfig;
    @Autowired
    private EntityVersionService _entityVersionService;
    @Autowired
    private ProfileTeaserService _profileTeaserService;
    @Autowired
    private AlbumService _albumService;
    @Autowired
    private VideolinkService _videolinkService;
    @Autowired
    private SurveyService _surveyService;

    /**
     * Loads the stored entity, wraps it in an EntityItem and delegates to createDetails. That call
     * is the only source of the visibility exception.
     */
    @Override
    public EntityDetails getDetailsById(final EntityId id, final AuthorizationContext authCtx)
        throws EntityDetailsNotVisibleException {
        final EntityItem item = new EntityItem(_entityService.getByIdNotNull(id));
        return createDetails(authCtx, item);
    }

    /**
     * Protected final so subclasses can reuse the assembly but not change it. The visibility check
     * runs before the child-count, options and version lookups, so an entity the user cannot read
     * never triggers those queries.
     */
    @Nonnull
    protected final EntityDetails createDetails(@Nonnull final AuthorizationContext authorizationContext,
        @Nonnull final EntityItem item) throws EntityDetailsNotVisibleException {
        final DBEntity entity = item.getEntity();
        // Computed first because both the permission query and the not-visible exception need the
        // same status value.
        final SubscriptionStatus subscriptionStatus = getSubscriptionStatus(entity, authorizationContext);

        final EntityId entityId = entity.getId();
        // The permission API is batch-shaped, so the single id is wrapped in a set and a one-entry
        // status map, and the result is picked out again by that id.
        final ImmutableSet<Action> permissions = _entityService
            .getAllowedEntityActions(ImmutableSet.of(entityId), VisibleActionSet.OPTIONS_MODULE,
                ImmutableMap.of(entityId, subscriptionStatus), authorizationContext)
            .get(entityId);
        // Fails with a NullPointerException if the membership lookup returns no entry for this
        // entity.
        final MyMemberStatus myMembership = Preconditions.checkNotNull(
            _entityService.getMyMemberStatus(authorizationContext, ImmutableMap.of(entityId, entity)).get(entityId));

        // When detail reading is not allowed, the user's subscription to this entity is passed for
        // removal under the person-independent context. The exception then carries a placeholder,
        // the permissions, the status and the membership, so the caller can still show a reduced
        // view.
        if (!permissions.contains(StaticEntityAction.ENTITY_READ_DETAILS)) {
            PersonId userId = authorizationContext.getUserId();
            _likeService.removeUnallowedSubscriptions(ImmutableSetMultimap.of(entityId, userId),
                authorizationContext.getPersonIndependentAuthorizationContext());
            throw new EntityDetailsNotVisibleException(_entityService.createPlaceholder(entity, authorizationContext),
                permissions, subscriptionStatus, myMembership);
        }

        // visible children count
        final ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> visibleChildrenCount = getVisibleChildrenCount(
            authorizationContext, entityId);

        // hierarchical children count
        final int visibleHierarchyChildrenCount = _entityChildrenService.findVisibleDirectChildren(entity.getId(),
            _entityConfig.getHierarchyFilterTypes(entity.getType()), ImmutableList.of(ArchiveSubFilter.NON_ARCHIVED),
            null, 0, 0, authorizationContext).getNumberOfResults();

        // The options list and the profile count are both derived from the same
        // visibleChildrenCount map, so they agree with each other.
        final EntityDetails entityDetails = new EntityDetails(entity, myMembership,
            getOptionsItems(authorizationContext, visibleChildrenCount, item), getProfileCount(visibleChildrenCount),
            visibleHierarchyChildrenCount);

        // Fills the base info, links, flags, components, versions and assignee before the
        // permission, subscription and app fields are set below.
        copyDBToDetails(authorizationContext, item, entityDetails);
        entityDetails.setMay(permissions);
        entityDetails.setSubscriptionStatus(subscriptionStatus);
        entityDetails.setApp(_entityService.getAppForEntityType(entity.getType()));

        return entityDetails;
    }

    /**
     * Counts only STANDARD entries under PROFILES. For example, PROFILES mapped to {STANDARD x3,
     * other x1} yields 3. A map without a PROFILES key yields 0.
     */
    @ParametersAreNonnullByDefault
    private int getProfileCount(final ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> childrenCount) {
        return childrenCount.getOrDefault(StaticFilterType.PROFILES, ImmutableMultiset.of())
            .count(FilterTypeCountType.STANDARD);
    }

    /**
     * Asks the like service for the explicit status of a one-element set and returns the entry for
     * the same id.
     */
    @Nonnull
    private SubscriptionStatus getSubscriptionStatus(@Nonnull final DBEntity entity,
        @Nonnull AuthorizationCheckContextWithUserId authorizationContext) {
        return _likeService.getExplicitSubscriptionStatus(ImmutableSet.of(entity.getId()), authorizationContext)
            .get(entity.getId());
    }

    /**
     * Mutates the given details in place and throws PermissionDeniedException when no current
     * version is available for the user.
     */
    private void copyDBToDetails(@Nonnull SearchAuthorizationCheckContext authorizationContext,
        @Nonnull final EntityItem entityItem, @Nonnull final EntityDetails details) {
        final DBEntity db = entityItem.getEntity();
        // Common info fields are copied first, and the specific detail fields are added on top.
        _entityService.copyDBToInfo(db, details);

        // The linked entities are resolved to infos in the order the service returns for those
        // ids, under the caller's authorization.
        details.setLinkedEntities(_entityService.getInfosByIdsOrdered(db.getLinkedEntityIds(), authorizationContext));

        // check if there are parents that enable the inheritance to the current entity
        Set<EntityId> entityIDs = db.getLinkedEntityIds();
        // The parent infos are fetched once as a map so the loop below needs no per-link query. A
        // link whose parent is missing from the map is skipped.
        Map<EntityId, EntityInfo> parentMap = _entityService.getInfoMapByIds(entityIDs, authorizationContext);
        EntityType childType = db.getType();
        // The flags are only ever switched on, never reset. For example, with two links where the
        // first inherits admins but the configuration disables it for that parent type, and the
        // second is enabled, the admin flag still ends up true.
        for (DBEntityLink link : db.getLinkedEntities()) {
            EntityInfo parentInfo = parentMap.get(link.getLinkedEntityId());
            if (parentInfo != null) {
                EntityType parentType = parentInfo.getType();
                // Both the link's own flag and the configured parent-type to child-type rule must
                // hold.
                if (link.isInheritsAdmins() && _entityConfig.inheritsAdminEnabled(parentType, childType)) {
                    details.setShowInheritedAdmins(true);
                }
                if (link.isInheritsMembers() && _entityConfig.inheritsMemberEnabled(parentType, childType)) {
                    details.setShowInheritedMembers(true);
                }
            }
        }

        // Components are taken from the EntityItem wrapper, not from the raw database row.
        details.setComponents(_entityService.getVisibleComponentsByEntity(entityItem, authorizationContext));

        // A missing current version is reported as a permission failure, not as a missing entity.
        final EntityVersion currentVersion = _entityVersionService.getCurrentEntityVersionForUser(db.getId(),
            authorizationContext);
        if (currentVersion == null) {
            throw new PermissionDeniedException("Failed to load entity version");
        }
        final EntityVersionClientModel currentVersionClientModel = new EntityVersionClientModel(currentVersion);
        // A published current version doubles as the last public version, which saves a lookup.
        // Otherwise the last public version is looked up and may be null when none exists.
        final EntityVersionClientModel lastPublicVersion = currentVersion.getStatus().isPublished()
            ? currentVersionClientModel
            : getLastPublicVersionClientModel(details.getId(), authorizationContext);
        details.setVersion(currentVersionClientModel);
        details.setLastPublicVersion(lastPublicVersion);

        final PersonId assignee = db.getAssignee();
        if (assignee != null) {
            details.setAssignee(_profileTeaserService.getPersonTeaserById(assignee, authorizationContext));
        }
    }

    /**
     * Returns null when the version service's map holds no public version for this id.
     */
    @CheckForNull
    private EntityVersionClientModel getLastPublicVersionClientModel(@Nonnull final EntityId entityId,
        @Nonnull final AuthorizationCheckContext auth) {
        final EntityVersion lastPublicVersion = _entityVersionService
            .getPublicVersions(ImmutableSet.of(entityId), auth).get(entityId);
        return lastPublicVersion == null ? null : new EntityVersionClientModel(lastPublicVersion);
    }

    @Nonnull
    private ImmutableList<OptionsItem> getOptionsItems(
        @Nonnull final SearchAuthorizationCheckContext authorizationContext,
        @Nonnull final ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> visibleChildrenCount,
        @Nonnull final EntityItem entity) {
        // The list order is fixed: album, video link, survey and document, then one item per
        // activated entity type in configured order.
        final ImmutableList.Builder<OptionsItem> result = ImmutableList.builder();

        // One authorization call covers all four static create actions; each creator below tests
        // membership in this returned subset.
        final ImmutableSet<Action> mayCreateSet = authorizationContext.may(entity,
            ImmutableSet.of(StaticAction.VIDEOLINK_CREATE, StaticAction.ALBUM_CREATE, StaticAction.DOCUMENT_CREATE,
                StaticAction.SURVEY_CREATE));
        result.add(createAlbumOptionsItem(mayCreateSet, entity.getId()));
        result.add(createVideoLinkOptionsItem(mayCreateSet, entity.getId()));
        result.add(createSurveyOptionsItem(mayCreateSet, entity.getId()));
        result.add(createDocumentOptionsItem(mayCreateSet, visibleChildrenCount));

        // The same ordered set both drives the loop and feeds the create check, so every listed
        // type gets exactly one item.
        final ImmutableSet<EntityType> entityTypes = _entityConfig.getOrderedActivatedEntityTypes();
        final ImmutableSet<EntityType> createAllowed = calculateCreateAndAssignAllowed(authorizationContext,
            entity.getId(), entityTypes);
        for (EntityType entityType : entityTypes) {
            result.add(createEntityOptionsItem(visibleChildrenCount, entityType, createAllowed.contains(entityType)));
        }

        return result.build();
    }

    /**
     * The result is keyed by filter type and counts each FilterTypeCountType as a multiset for the
     * single entity.
     */
    @Nonnull
    private ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> getVisibleChildrenCount(
        @Nonnull final SearchAuthorizationCheckContext authorizationContext, @Nonnull final EntityId entityId) {
        return _entityChildrenService.getVisibleChildrenCounts(authorizationContext, ImmutableSet.of(entityId));
    }

    /**
     * @return for all entity types t from the input parameter, t is part of the result iff the user is allowed to create
     * a child of type t and the user is allowed to assign the entity to itself as a parent for the given entity type
     */
    @Nonnull
    private ImmutableSet<EntityType> calculateCreateAndAssignAllowed(
        @Nonnull AuthorizationCheckContextWithUserId authorizationContext, @Nonnull final EntityId entityId,
        @Nonnull final ImmutableSet<EntityType> entityTypes) {
        // Maps each type to its dynamic create action. Guava's uniqueIndex throws
        // IllegalArgumentException if two types yield the same action.
        ImmutableMap<DynamicAction, EntityType> createActions = Maps
            .uniqueIndex(entityTypes, Actions::entityCreate);
        // Only the actions the user may perform come back. The filter below keeps the types whose
        // action is in that set.
        ImmutableSet<Action> createAllowedAction = authorizationContext.may(createActions.keySet());
        ImmutableSet<EntityType> createAllowedEntityTypes = ImmutableSet
            .copyOf(Maps.filterKeys(createActions, Predicates.in(createAllowedAction)).values());
        // A second filter keeps only the types allowed as children of this entity. The result is
        // read back by the same id.
        return _entityService
            .filterAllowedChildEntityTypes(createAllowedEntityTypes, ImmutableSet.of(entityId), authorizationContext)
            .get(entityId);
    }

    /**
     * creates the options item for the album component for the entity provided
     *
     * @param mayCreateSet The set of actions that are allowed for creation
     */
    @Nonnull
    private OptionsItem createAlbumOptionsItem(@Nonnull final ImmutableSet<Action> mayCreateSet,
        @Nonnull final EntityId entityId) {
        // The count passed on is the image count under this parent, expressed as a STANDARD
        // multiset.
        final int count = _albumService.imageCountByParentId(entityId);
        final boolean mayCreate = mayCreateSet.contains(StaticAction.ALBUM_CREATE);
        return new OptionsItem(StaticComponentType.ALBUMS, mayCreate, getFilterTypeCount(count));
    }

    /**
     * creates the options item for the video component for the entity provided
     *
     * @param mayCreateSet The set of actions that are allowed for creation
     */
    @Nonnull
    private OptionsItem createVideoLinkOptionsItem(@Nonnull final ImmutableSet<Action> mayCreateSet,
        @Nonnull final EntityId entityId) {
        // The video link count for the parent is wrapped as STANDARD, like the album count.
        int count = _videolinkService.getVideoLinkCount(entityId);
        boolean mayCreate = mayCreateSet.contains(StaticAction.VIDEOLINK_CREATE);
        return new OptionsItem(StaticComponentType.VIDEOLINK, mayCreate, getFilterTypeCount(count));
    }

    /**
     * creates the options item for the document component
     *
     * @param mayCreateSet The set of actions that are allowed for creation
     */
    @Nonnull
    private OptionsItem createDocumentOptionsItem(@Nonnull final ImmutableSet<Action> mayCreateSet,
        @Nonnull final ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> visibleChildrenCount) {
        // Unlike album, video and survey, the document count comes straight from the
        // children-count map and may hold several count types. It is an empty multiset when
        // DOCUMENTS is absent.
        boolean mayCreate = mayCreateSet.contains(StaticAction.DOCUMENT_CREATE);
        return new OptionsItem(StaticComponentType.DOCUMENT, mayCreate,
            visibleChildrenCount.getOrDefault(StaticFilterType.DOCUMENTS, ImmutableMultiset.of()));
    }

    @Nonnull
    private OptionsItem createEntityOptionsItem(
        @Nonnull final ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> visibleChildrenCount,
        @Nonnull final EntityType entityType, boolean creatingAllowed) {
        // Children of this entity type are looked up through the filter type mapped from the
        // entity type. Missing counts become an empty multiset.
        return new OptionsItem(ComponentTypes.childEntities(entityType), creatingAllowed,
            visibleChildrenCount.getOrDefault(FilterTypes.getByEntityType(entityType), ImmutableMultiset.of()));
    }

    /**
     * creates the options item for the survey component for the entity provided
     *
     * @param mayCreateSet The set of actions that are allowed for creation
     */
    @Nonnull
    private OptionsItem createSurveyOptionsItem(@Nonnull final ImmutableSet<Action> mayCreateSet,
        @Nonnull EntityId id) {
        // The survey count is the number of survey ids found under this parent.
        return new OptionsItem(StaticComponentType.SURVEY, mayCreateSet.contains(StaticAction.SURVEY_CREATE),
            getFilterTypeCount(_surveyService.getSurveyIdsByParentId(id).size()));
    }

    /**
     * Wraps a plain number as STANDARD occurrences. For example, 5 gives {STANDARD x5} and 0 gives
     * an empty multiset. Guava's setCount rejects negative counts with IllegalArgumentException.
     */
    @Nonnull
    private ImmutableMultiset<FilterTypeCountType> getFilterTypeCount(final int count) {
        return ImmutableMultiset.<FilterTypeCountType> builder().setCount(FilterTypeCountType.STANDARD, count).build();
    }
}
