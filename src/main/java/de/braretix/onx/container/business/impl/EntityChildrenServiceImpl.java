/*
 * Answers parent/child questions about entities by handing searches for visible children and
 * counts to a search service, and raw parent-child relations to a DAO. The inheritance lookups
 * first build a list from configuration. The list holds each activated parent/child type pair for
 * which the role's inheritance is enabled, and it is passed to the DAO. The search for bequeathing
 * parents goes upward one level at a time through the entity service. It keeps only links that
 * carry the role's flag and whose type pair is enabled, then hands the collected direct edges to
 * RelationUtil.flattenTransitiveRelations. Only INHERIT_ADMINS and INHERIT_MEMBERS have behaviour;
 * any other role produces no pairs and no edges.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.util.RelationUtil;
import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.integration.persistence.EntityChildrenDAO;
import de.braretix.onx.container.integration.persistence.model.ParentChildEntityType;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.searchnew.business.EntityChildrenSearchService;
import de.braretix.onx.searchnew.business.criteria.Criterion;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypeCountType;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SuggestModel;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntityChildrenServiceImpl implements EntityChildrenService {

	private static final Logger LOG = LoggerFactory.getLogger(EntityChildrenServiceImpl.class);

	@Autowired
	private EntityConfigService _entityConfigService;

	@Autowired
	private EntityChildrenSearchService _searchService;

	@Autowired
	private EntityChildrenDAO _entityChildrenDAO;

	@Autowired
	private EntityService _entityService;

	@Override
	public ImmutableSetMultimap<EntityId, EntityId> getAllEntityChildrenByParentIds(
			final ImmutableSet<EntityId> parentIds) {
		return _entityChildrenDAO.getEntityChildren(parentIds);
	}

	@Override
	public ImmutableSetMultimap<EntityId, EntityId> getAdminInheritedEntityChildrenByParentIds(
			final ImmutableSet<EntityId> parentIds) {
		// The admin variant of the inherited lookup passes null as the child types argument.
		return getInheritedEntityChildrenByParentIds(parentIds, null, InheritsRole.INHERIT_ADMINS);
	}

	/**
	 * Forms each ordered pair of activated types, a type paired with itself included, and keeps
	 * those that configuration enables for the role. Example: activated {A, B} gives A→A, A→B, B→A
	 * and B→B. If only admin inheritance A→B is enabled, INHERIT_ADMINS yields [A→B]. The cost is
	 * one configuration call per pair, which is quadratic in the number of activated types.
	 */
	@Nonnull
	private ImmutableList<ParentChildEntityType> getAllowedParentInheritance(@Nonnull final InheritsRole inheritsRole) {
		final ImmutableSet<EntityType> orderedEntityTypes = _entityConfigService.getOrderedEntityTypes();
		// The filter and copyOf keep the order of getOrderedEntityTypes, so the resulting list is
		// parent-major in the configured type order.
		final ImmutableSet<EntityType> activated = ImmutableSet.copyOf(Iterables.filter(orderedEntityTypes,
				_entityConfigService.entityTypeActivated()));
		final ImmutableList.Builder<ParentChildEntityType> builder = ImmutableList.builder();
		for (final EntityType parentType : activated) {
			for (final EntityType childType : activated) {
				switch (inheritsRole) {
					case INHERIT_ADMINS:
						if (_entityConfigService.inheritsAdminEnabled(parentType, childType)) {
							builder.add(new ParentChildEntityType(parentType, childType));
						}
						break;
					case INHERIT_MEMBERS:
						if (_entityConfigService.inheritsMemberEnabled(parentType, childType)) {
							builder.add(new ParentChildEntityType(parentType, childType));
						}
						break;
					// Roles other than the two handled ones add nothing, so the DAO receives an
					// empty list of allowed pairs.
					default:
						break;

				}

			}
		}
		return builder.build();
	}

	@Override
	public ImmutableSetMultimap<EntityId, EntityId> getMemberInheritedEntityChildrenByParentIds(
			final ImmutableSet<EntityId> parentIds) {
		return getInheritedEntityChildrenByParentIds(parentIds, null, InheritsRole.INHERIT_MEMBERS);
	}

	@Override
	public ImmutableSetMultimap<EntityId, EntityId> getInheritedEntityChildrenByParentIds(
			final ImmutableSet<EntityId> parentIds, final ImmutableSet<EntityType> childEntityTypes,
			final InheritsRole inheritsRole) {
		// The allowed pairs are rebuilt from configuration on every call.
		final ImmutableList<ParentChildEntityType> allowedParentInheritance = getAllowedParentInheritance(inheritsRole);

		return _entityChildrenDAO.getInheritedEntityChildren(parentIds, allowedParentInheritance, childEntityTypes,
				inheritsRole);
	}

	@Override
	public ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> getVisibleChildrenCounts(
			final SearchAuthorizationCheckContext authorizationContext, final Iterable<EntityId> parentIds) {
		return _searchService.getVisibleChildrenCounts(authorizationContext, parentIds);
	}

	@Override
	public ImmutableMap<EntityId, Long> getVisibleChildrenCountsMappedByEntityId(
			final SearchAuthorizationCheckContext authorizationContext, final Set<EntityType> entityTypes,
			final Set<EntityId> parentIds, final boolean direct) {

		return _searchService.getVisibleChildrenCountsMappedByEntityId(authorizationContext, entityTypes, parentIds,
				direct);
	}

	@Override
	public ImmutableMap<EntityId, Long> getVisibleChildrenCountsMappedByEntityId(
			final SearchAuthorizationCheckContext authorizationContext, final Set<EntityId> parentIds,
			final boolean direct, final Set<FilterType> filterTypes, final Iterable<? extends SubFilter> subFilter) {
		return _searchService.getVisibleChildrenCountsMappedByEntityId(authorizationContext, parentIds, direct,
				filterTypes, subFilter);
	}

	@Override
	public Collection<EntityId> getChildrenIds(final EntityId entityId, final Iterable<EntityType> entityTypes,
			final boolean returnDirectChildren, final SortType sortType) {
		return _searchService.getChildrenIds(entityId, entityTypes, returnDirectChildren, sortType);
	}

	@Override
	public ListAndCount<EntityId> getVisibleChildrenIds(final SearchAuthorizationCheckContext authorizationContext,
			final EntityId entityId, final Iterable<EntityType> entityType, final int offset,
			final int numberOfResults, final SortType sortType, final Iterable<? extends SubFilter> subFilter) {
		return _searchService.getVisibleChildrenIds(authorizationContext, entityId, entityType, offset, numberOfResults,
				sortType, subFilter);
	}

	/**
	 * Deprecated, but still handed straight to the search service.
	 */
	@Override
	@Deprecated
	public ImmutableSet<ItemId> getChildrenOfEntities(final boolean directChildren, final Iterable<ItemType> types,
			final Set<EntityId> parentIds, final Criterion additionalCriterion) {
		return _searchService.getChildrenOfEntities(directChildren, types, parentIds, additionalCriterion);
	}

	@Override
	public ImmutableSet<FilterType> getAllEntityFilterTypes() {
		return _searchService.getAllEntityFilterTypes();
	}

	@Override
	public ImmutableSet<EntityId> findMyContentChildEntities(final EntityId entityId,
			final ImmutableSet<EntityType> entityTypes,
			final SearchAuthorizationCheckContext authorizationContext) {
		return _searchService.findMyContentChildEntities(entityId, entityTypes, authorizationContext);
	}

	@Override
	public ImmutableSetMultimap<EntityId, EntityId> getAllEntityParents(final Set<EntityId> childIds) {
		return _entityChildrenDAO.getAllEntityParents(childIds);
	}

	@Override
	public SearchResult<SuggestModel<?, ?>> findVisibleDirectChildren(final EntityId parentEntityId,
			final ImmutableSet<FilterType> filterTypes, final Iterable<? extends SubFilter> subFilter,
			final SortType sortType, final int offset, final int numberOfResults,
			final SearchAuthorizationCheckContext authorizationContext) {
		return _searchService.findVisibleDirectChildren(parentEntityId, filterTypes, subFilter, sortType, offset,
				numberOfResults, authorizationContext);
	}

	/**
	 * Walks upward breadth-first and records a direct child→parent edge for each link that carries
	 * the role's flag, where the configuration also enables inheritance for the parent/child type
	 * pair.
	 */
	@Override
	public ImmutableSetMultimap<EntityId, EntityId> getBequeathingEntityParentsByChildIds(final Set<EntityId> entityIds,
			final InheritsRole role) {
		final ImmutableSetMultimap.Builder<EntityId, EntityId> allRelations = ImmutableSetMultimap.builder();
		// Ids for which getByIds returns no entry start no walk.
		Map<EntityId, DBEntity> entities = _entityService.getByIds(entityIds);
		// The start entities are seeded into handled so that no entity is expanded twice. This
		// also stops the loop on cyclic links.
		final HashSet<EntityId> handled = new HashSet<>(entities.keySet());
		// The loop ends once a round finds no parent that has not been handled yet.
		while (!entities.isEmpty()) {
			// The first pass only gathers parent ids, so that the whole level's parents load in a
			// single getByIds call.
			final Set<EntityId> parentIds = new HashSet<>();
			for (final DBEntity e : entities.values()) {
				for (final DBEntityLink l : e.getLinkedEntities()) {
					if (inherits(role, l)) {
						parentIds.add(l.getLinkedEntityId());
					}
				}
			}
			final Map<EntityId, DBEntity> parents = _entityService.getByIds(parentIds);
			final Map<EntityId, DBEntity> nextRoundEntities = new HashMap<>();
			// The inherits check is repeated per link because parents may also hold an id that a
			// different, inheriting link brought in.
			for (final DBEntity e : entities.values()) {
				for (final DBEntityLink l : e.getLinkedEntities()) {
					final EntityId parentId = l.getLinkedEntityId();
					final DBEntity parent = parents.get(parentId);
					// Parents that the entity service did not return are dropped along with their
					// edge.
					if (parent != null &&
							inherits(role, l) &&
							inheritanceEnabled(role, parent.getType(), e.getType())) {
						// Every qualifying edge is recorded, even to an already handled parent;
						// only further expansion is deduplicated.
						allRelations.put(e.getId(), parentId);
						if (handled.add(parentId)) {
							nextRoundEntities.put(parentId, parent);
						}
					}
				}
			}
			entities = nextRoundEntities;
		}
		// Example: start {C}, where C links to B and B links to A, both inheriting and enabled.
		// The rounds record C→B, then B→A, and then A has no parent, so the loop stops. Those two
		// edges and {C} are what get flattened.
		return RelationUtil.flattenTransitiveRelations(entityIds, allRelations.build());
	}

	/**
	 * Reads the link's own flag for the role. Unknown roles are logged and return false, so they
	 * never extend the walk.
	 */
	private boolean inherits(@Nonnull final InheritsRole role, @Nonnull final DBEntityLink l) {
		switch (role) {
			case INHERIT_ADMINS:
				return l.isInheritsAdmins();
			case INHERIT_MEMBERS:
				return l.isInheritsMembers();
			default:
				LOG.error("no behavior for " + role + " defined returning false");
				return false;
		}
	}

	/**
	 * Type-level configuration check with the same switch as getAllowedParentInheritance. An edge
	 * needs both this check and the link flag to pass.
	 */
	private boolean inheritanceEnabled(@Nonnull final InheritsRole role, @Nonnull final EntityType parentType,
			@Nonnull final EntityType childType) {
		switch (role) {
			case INHERIT_ADMINS:
				return _entityConfigService.inheritsAdminEnabled(parentType, childType);
			case INHERIT_MEMBERS:
				return _entityConfigService.inheritsMemberEnabled(parentType, childType);
			default:
				LOG.error("no behavior for " + role + " defined returning false");
				return false;
		}
	}

}
