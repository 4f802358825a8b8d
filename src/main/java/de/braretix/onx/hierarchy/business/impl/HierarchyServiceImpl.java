/*
 * Builds entity hierarchy trees for display, combining entity data, the current user's memberships
 * and visible child counts into EntityTreeItemData nodes. getChildTree loads a parent's direct
 * children and keeps those of the wanted types that the user may read.
 * getEntityTreeWithParentNodeByEntityId collects an entity plus its ancestors of the wanted types.
 * Both hand their entities to getEntityTreeItemData, which links nodes through addToTree;
 * addToTree treats each entity link as pointing to a parent. A root predicate then picks which
 * nodes start the result list. getDirectChildEntityTree instead returns flat items that are not
 * linked to each other.
 */
package de.braretix.onx.hierarchy.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.hierarchy.business.HierarchyService;
import de.braretix.onx.hierarchy.shared.model.EntityTreeData;
import de.braretix.onx.hierarchy.shared.model.EntityTreeItemData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @see HierarchyService
 */
@Service
public class HierarchyServiceImpl
        implements HierarchyService
{
    private final EntityService _entityService;
    private final EntityMemberService _entityMemberService;
    private final EntityChildrenService _entityChildrenService;

    /**
     * Marks as root each entity that has a link to the given id; getChildTree uses it so that
     * children of the requested parent become the top-level nodes. A null input or an entity
     * without links is not a root.
     */
    private final static class EntityIsChildOfIsRootPredicate
            implements Predicate<DBEntity>
    {
        private final EntityId _entityId;

        private EntityIsChildOfIsRootPredicate(@Nonnull EntityId entityId)
        {
            _entityId = entityId;
        }


        @Override
        public boolean apply(DBEntity input)
        {
            if (input == null)
            {
                return false;
            }

            final List<DBEntityLink> linkedEntities = input.getLinkedEntities();
            if (CollectionUtils.isEmpty(linkedEntities))
            {
                return false;
            }

            for (DBEntityLink link : linkedEntities)
            {
                if (_entityId.equals(link.getLinkedEntityId()))
                {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Marks as root each entity whose links reach no entity held in the given map, so the topmost
     * loaded ancestor starts the tree. The map is read at each apply call, so it must be filled
     * before the predicate is used; an entity without links counts as root, null does not.
     */
    private final static class NoParentIsRootPredicate
            implements Predicate<DBEntity>
    {
        private final Map<EntityId, DBEntity> _entities;

        private NoParentIsRootPredicate(@Nonnull Map<EntityId, DBEntity> entities)
        {
            _entities = entities;
        }

        @Override
        public boolean apply(DBEntity input)
        {
            if (input == null)
            {
                return false;
            }

            final List<DBEntityLink> linkedEntities = input.getLinkedEntities();
            if (CollectionUtils.isEmpty(linkedEntities))
            {
                return true;
            }

            for (DBEntityLink link : linkedEntities)
            {
                // A link to an entity outside the map, such as one the parent search did not
                // return, does not stop the entity from being a root.
                if (_entities.get(link.getLinkedEntityId()) != null)
                {
                    return false;
                }
            }
            return true;
        }
    }

    @Autowired
    @ParametersAreNonnullByDefault
    public HierarchyServiceImpl(EntityService entityService, EntityMemberService entityMemberService,
            EntityChildrenService entityChildrenService)
    {
        _entityService = entityService;
        _entityMemberService = entityMemberService;
        _entityChildrenService = entityChildrenService;
    }

    @Override
    public ImmutableList<EntityTreeItemData> getDirectChildEntityTree(@Nullable EntityId parentEntityId,
                                                                      @Nullable ImmutableSet<EntityType> entityTypes,
                                                                      @Nonnull SearchAuthorizationCheckContext authorizationContext)
            throws ServiceException
    {
        // A parent that cannot be loaded yields an empty list before any child lookup is made.
        final DBEntity entity = _entityService.getById(parentEntityId);
        if (entity == null) {
            return ImmutableList.of();
        }

        // Only children visible under the authorization context are requested; ImmutableSet.copyOf
        // removes duplicate ids before the batch lookups below.
        ImmutableSet<EntityId> childEntityIds =
                ImmutableSet.copyOf(
                        _entityChildrenService.getVisibleChildrenIds(authorizationContext, parentEntityId, entityTypes, 0,
                                Integer.MAX_VALUE, null, null));
        if (CollectionUtil.isEmpty(childEntityIds))
        {
            return ImmutableList.of();
        }


        Map<EntityId, EntityMemberWithEntityType> members = _entityMemberService.getMemberByPersonIdAndEntityIds(
                authorizationContext.getUserId(), childEntityIds);

        // Child counts for all children come from one batch call; a child missing from this map
        // reaches Numbers.intValue as null.
        Map<EntityId, Long> childCount =
                _entityChildrenService.getVisibleChildrenCountsMappedByEntityId(authorizationContext, entityTypes, childEntityIds,
                        true);

        ImmutableMap<EntityId, EntityInfo> entityInfos = _entityService.getInfoMapByIds(childEntityIds, authorizationContext);

        ImmutableList.Builder<EntityTreeItemData> result = ImmutableList.builder();
        // Items follow the iteration order of entityInfos, so a visible child with no returned
        // info is left out. Membership here is decided by EntityMemberUtil.isMember, whereas
        // addToTree uses isShownAsMember.
        for (Map.Entry<EntityId, EntityInfo> child : entityInfos.entrySet())
        {
            EntityId childEntityId = child.getKey();
            EntityMember member = members.get(childEntityId);
            int count = Numbers.intValue(childCount.get(childEntityId));
            final EntityInfo teaser = child.getValue();
            boolean isMember = member != null && EntityMemberUtil.isMember(member);
            boolean isAdminOrCoAdmin = member != null && EntityMemberUtil.isAdminOrCoAdmin(member);
            result.add(new EntityTreeItemData(teaser, isMember, isAdminOrCoAdmin, count));
        }

        return result.build();
    }

    @Override
    public ImmutableList<EntityTreeItemData> getEntityTreeWithParentNodeByEntityId(@Nullable final EntityId id,
                                                                                   @Nullable final ImmutableSet<EntityType> entityTypes,
                                                                                   @Nonnull
                                                                                   final SearchAuthorizationCheckContext authorizationContext)
            throws ServiceException {

        // A null or empty type set yields an empty list here, as does an entity that is missing or
        // whose own type is not in the set.
        if (CollectionUtils.isEmpty(entityTypes)) {
            return ImmutableList.of();
        }

        final DBEntity entity = _entityService.getById(id);
        if (entity == null || !entityTypes.contains(entity.getType())) {
            return ImmutableList.of();
        }

        // The search starts at the entity and both returns and expands only parents whose type is
        // in entityTypes, so ancestors lying above a parent of another type are not reached
        // through it.
        Iterator<DBEntity> parents =
                _entityService.searchParents(Lists.newArrayList(id),
                        new EntityService.SearchPredicates() {
                            @Override
                            public boolean isResult(DBEntity e, int depth, EntityId childBefore) {
                                return entityTypes.contains(e.getType());
                            }

                            @Override
                            public boolean expand(DBEntity e, int depth, EntityId childBefore) {
                                return entityTypes.contains(e.getType());
                            }
                        });

        // The start entity goes into the map alongside each returned parent; keying by id keeps
        // one entry per entity even if the search yields it twice.
        final Map<EntityId, DBEntity> entities = Maps.newHashMap();
        entities.put(entity.getId(), entity);
        while (parents.hasNext()) {
            final DBEntity next = parents.next();
            entities.put(next.getId(), next);
        }

        // With NoParentIsRootPredicate, the topmost loaded ancestors become the root items, and
        // the start entity hangs below its loaded parents.
        return getEntityTreeItemData(entities, entityTypes, authorizationContext, new NoParentIsRootPredicate(entities));
    }

    /**
     * Loads memberships, child counts and infos for all entities in three batch calls, then turns
     * every entity into a node through addToTree. The shared treeItems map gives each entity one
     * node however often it is reached, and only nodes accepted by isRoot enter the result.
     * Example: with A, and B linking to A, visiting B first creates B, recursively creates A, and
     * adds B as A's child. Visiting A afterwards returns the stored node, so
     * NoParentIsRootPredicate lists A alone.
     */
    @Nonnull
    private ImmutableList<EntityTreeItemData> getEntityTreeItemData(@Nonnull Map<EntityId, DBEntity> entities,
                                                                    @Nonnull Set<EntityType> types,
                                                                    @Nonnull SearchAuthorizationCheckContext authorizationContext,
                                                                    @Nonnull Predicate<DBEntity> isRoot)
    {
        final PersonId userId = authorizationContext.getUserId();
        final Map<EntityId, EntityMemberWithEntityType> members = _entityMemberService.getMemberByPersonIdAndEntityIds(
                userId, entities.keySet());

        final Map<EntityId, Long> childCount =
                _entityChildrenService.getVisibleChildrenCountsMappedByEntityId(authorizationContext, types, entities.keySet(),
                        true);

        ImmutableMap<EntityId, EntityInfo> entityInfos = _entityService.createInfos(entities.values(), authorizationContext);

        final ImmutableList.Builder<EntityTreeItemData> result = ImmutableList.builder();
        final Map<EntityId, EntityTreeItemData> treeItems = new HashMap<EntityId, EntityTreeItemData>();
        for (DBEntity e : entities.values())
        {
            final EntityTreeItemData i = addToTree(e, entities, entityInfos, members, childCount, treeItems);
            if (isRoot.apply(e))
            {
                result.add(i);
            }
        }

        return result.build();
    }

    /**
     * Gathers the ids linked from the given entities and loads those not already in the input map
     * or the result; it returns only the newly loaded entities.
     */
    @Nonnull
    private Map<EntityId, DBEntity> getLinkedEntitiesRecursive(@Nonnull Map<EntityId, DBEntity> entities)
    {
        final Set<EntityId> linkedEntityIds = Sets.newHashSet();

        for (DBEntity e : entities.values())
        {
            for (DBEntityLink link : e.getLinkedEntities())
            {
                linkedEntityIds.add(link.getLinkedEntityId());
            }
        }

        final Map<EntityId, DBEntity> linkedEntities = Maps.newHashMap();
        // Sets.difference and Sets.union return live views over both key sets, so after each
        // putAll the view no longer holds the ids just loaded, and the loop condition is
        // reevaluated against the grown map.
        Sets.SetView<EntityId> missingLinkedEntityIds =
                Sets.difference(linkedEntityIds, Sets.union(entities.keySet(), linkedEntities.keySet()));

        while (!missingLinkedEntityIds.isEmpty())
        {
            Map<EntityId, DBEntity> load = _entityService.getByIds(missingLinkedEntityIds);
            linkedEntities.putAll(load);
        }

        return linkedEntities;
    }

    /**
     * Creates the node for one entity, or returns the node already in tree. It then attaches that
     * node as a child of the node of each linked entity present in entities, building those parent
     * nodes recursively. The node is stored before the recursion, so a second visit by another
     * path returns the same node. For a link cycle A to B to A, the inner call finds A stored and
     * stops.
     */
    @Nonnull
    private EntityTreeItemData addToTree(@Nonnull DBEntity entity, @Nonnull Map<EntityId, DBEntity> entities,
                                         @Nonnull Map<EntityId, EntityInfo> entityInfos,
                                         @Nonnull Map<EntityId, ? extends EntityMember> members,
                                         @Nonnull Map<EntityId, Long> childCount,
                                         @Nonnull Map<EntityId, EntityTreeItemData> tree)
    {
        EntityId entityId = entity.getId();
        final EntityTreeItemData existingTreeItem = tree.get(entityId);
        if (existingTreeItem != null)
        {
            return existingTreeItem;
        }
        EntityMember member = members.get(entityId);
        boolean isAdmin = member != null && EntityMemberUtil.isAdminOrCoAdmin(member);
        boolean isMember = member != null && EntityMemberUtil.isShownAsMember(member);
        int count = Numbers.intValue(childCount.get(entityId));
        // Every entity in the map needs an info from createInfos; a missing one throws
        // NullPointerException here.
        EntityInfo entityInfo = Preconditions.checkNotNull(entityInfos.get(entityId));
        final EntityTreeItemData treeItem = new EntityTreeItemData(entityInfo, isMember, isAdmin, count);
        tree.put(entityId, treeItem);

        // An entity linked to several loaded parents is added as a child of each, so one node can
        // appear under more than one parent.
        for (DBEntityLink link : entity.getLinkedEntities())
        {
            DBEntity parentEntity = entities.get(link.getLinkedEntityId());
            if (parentEntity != null)
            {
                EntityTreeItemData parent = addToTree(parentEntity, entities, entityInfos, members, childCount, tree);
                parent.addChild(treeItem);
            }
        }
        return treeItem;
    }

    @Override
    public EntityTreeData getChildTree(@Nullable
    EntityId parentEntityId, @Nonnull
    final ImmutableSet<EntityType> entityTypes, @Nonnull
    final SearchAuthorizationCheckContext authorizationContext)
    {
        // Direct children are loaded regardless of type, then narrowed by entityTypes and by the
        // ENTITY_READ_DETAILS permission before the tree is built.
        Map<EntityId, DBEntity> directChildEntities =
                _entityService.getByIds(_entityService.getDirectChildEntityIds(parentEntityId));
        Map<EntityId, DBEntity> entities = Maps.newHashMap();
        List<EntityItem> entityItems = Lists.newLinkedList();
        for (DBEntity child : directChildEntities.values())
        {
            if (entityTypes.contains(child.getType()))
            {
                entityItems.add(new EntityItem(child));
            }
        }
        Iterable<EntityItem> visible =
                authorizationContext.filterAllowedItems(entityItems, StaticEntityAction.ENTITY_READ_DETAILS);
        for (EntityItem child : visible)
        {
            entities.put(child.getId(), child.getEntity());
        }

        // Only the visible direct children go into the tree, so their own descendants are not
        // loaded. Links between these siblings still nest one under another, and each child linked
        // to the parent id becomes a root.
        ImmutableList<EntityTreeItemData> childs =
                getEntityTreeItemData(entities, entityTypes, authorizationContext,
                        new EntityIsChildOfIsRootPredicate(parentEntityId));

        return new EntityTreeData(childs, entityTypes, ImmutableSet.of());
    }
}
