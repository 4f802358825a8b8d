package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.searchnew.business.criteria.Criterion;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypeCountType;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SuggestModel;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

public interface EntityChildrenSearchService {
	/**
	 * Returns a map, mapping {@link FilterType}s to the number of children entities that are visible for the user represented by the {@link SearchAuthorizationCheckContext}.
	 * 
	 * @param authorizationContext
	 *            Provides the user for whom the data should be loaded and his permissions
	 * @param entityIds
	 *            The entities of which the children should be fetched.
	 * @return A {@link ImmutableMap} that maps each {@link FilterType} to the corresponding {@link ImmutableMultiset} containing the respective counts.
	 *         In case that no data could be found in solr, an empty {@link ImmutableMap} will be returned.
	 */
	@Nonnull
	ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> getVisibleChildrenCounts(
			@Nonnull SearchAuthorizationCheckContext authorizationContext,
			@Nonnull Iterable<EntityId> entityIds);

	/**
	 * returns a map of visible children count entityId to count of each entity Id
	 *
	 * count value is "0", if there are no children
	 *
	 * @param authorizationContext
	 *            the authorization context
	 * @param filteredEntityTypes
	 *            (not null) filter children by specified entity type
	 * @param entityIds
	 *            (not null) the parent entity Ids
	 * @param includeDeleted
	 *            whether to include deleted entities within the subtree
	 * @return the mapping of entity Id to children count
	 */
	@Nonnull
	ImmutableMap<EntityId, Long> getVisibleChildrenCountsMappedByEntityId(
			@Nonnull final SearchAuthorizationCheckContext authorizationContext,
			@Nonnull Set<EntityType> filteredEntityTypes, @Nonnull Set<EntityId> entityIds, boolean includeDeleted);

	/**
	 * Gets the children count mapped (mapping) by entity id.
	 *
	 * @param restrictedEntityIds
	 *            the restricted entity IDs (subtree level; ignored if not used)
	 * @param restrictToDeletedItems
	 *            whether to restrict the subtree results to deleted items
	 * @param filterTypes
	 *            the {@link FilterType}s to consider
	 * @param subFilters
	 *            the subFilters for {@link FilterType}s with subfilters (see {@link EntityFilterType})
	 * @return (not null) the mapping entity to children count. if parent has no children, parent entity id is contained with count "0".
	 */
	@Nonnull
	@ParametersAreNonnullByDefault
	ImmutableMap<EntityId, Long> getVisibleChildrenCountsMappedByEntityId(
			SearchAuthorizationCheckContext authorizationContext,
			Set<EntityId> restrictedEntityIds, boolean restrictToDeletedItems, Set<FilterType> filterTypes, Iterable<? extends SubFilter> subFilters);

	/**
	 * Returns a collection with all child entity ids of an entity matching certain type.
	 */
	@Nonnull
	Collection<EntityId> getChildrenIds(@Nonnull EntityId entityId,
			@Nonnull final Iterable<EntityType> entityTypes,
			final boolean recursive, @Nullable final SortType sortType);

	/**
	 * Returns a collection of visible child entity IDs for a given entity ID. Solr search is used with the parentID set to {@code entityId}.
	 *
	 * @param authorizationContext
	 *            Provides the user whose visibility is applied.
	 * @param entityId
	 *            the parent ID
	 * @param entityTypes
	 *            Only child entities matching these types will be considered.
	 * @return Visible children entity IDs of an entity ID.
	 */
	@Nonnull
	ListAndCount<EntityId> getVisibleChildrenIds(
			@Nonnull final SearchAuthorizationCheckContext authorizationContext,
			@Nonnull final EntityId entityId,
			@Nonnull final Iterable<EntityType> entityTypes, int offset, int limit,
			@Nullable final SortType sortType, final @Nullable Iterable<? extends SubFilter> subFilters);

	/**
	 * @param recursive
	 *            whether to find the children of the entityIds directly or recursively
	 * @param itemTypes
	 *            the item types of respective children
	 * @param entityIds
	 *            the parent entity IDs
	 * @param criterion
	 *            a criterion that will be translated to a solr query to further filter the result set on entities' children.
	 * @return (not null)
	 * @deprecated better use {@link #getChildrenIds(EntityId, Iterable, boolean, SortType)}.
	 */
	@Nonnull
	@Deprecated
	ImmutableSet<ItemId> getChildrenOfEntities(boolean recursive,
			@Nonnull Iterable<ItemType> itemTypes,
			@Nonnull Set<EntityId> entityIds,
			@Nullable Criterion criterion);

	/**
	 * The returned set is never null.
	 */
	@Nonnull
	ImmutableSet<FilterType> getAllEntityFilterTypes();

	/**
	 * Unlike the other lookups here, entityId may be null; entityTypes and the context may not.
	 * The result is an immutable set and never null.
	 */
	@Nonnull
	ImmutableSet<EntityId> findMyContentChildEntities(@Nullable final EntityId entityId,
			@Nonnull final ImmutableSet<EntityType> entityTypes,
			@Nonnull final SearchAuthorizationCheckContext authorizationCheckContext);

	/**
	 * Finds all direct children of the given parentId, see {@link FindEntityChildrenEntityVisitor#visitFolder}.
	 * Paging, sorting and authorization will be applied.
	 */
	@Nonnull
	SearchResult<SuggestModel<?, ?>> findVisibleDirectChildren(@Nonnull final EntityId parentId, final ImmutableSet<FilterType> filterTypes,
			final @Nullable Iterable<? extends SubFilter> subFilters,
			@Nullable SortType sortType, final int offset, final int count,
			@Nonnull final SearchAuthorizationCheckContext authorizationContext);

}
