package de.braretix.onx.hierarchy.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.hierarchy.shared.model.EntityTreeData;
import de.braretix.onx.hierarchy.shared.model.EntityTreeItemData;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface for entity hierarchy service
 *
 */
public interface HierarchyService
{
    /**
     * Get all children and its children for the given parent entity id
     *
     * @param parentEntityId parent entity id
     * @param entityTypes the {@link EntityType}s to get.
     * @return {@link EntityTreeData}, where the root nodes are the direct children only of the entity
     */
    @Nonnull
    EntityTreeData getChildTree(@Nullable EntityId parentEntityId,
                                @Nullable ImmutableSet<EntityType> entityTypes,
                                @Nonnull SearchAuthorizationCheckContext authorizationContext);

    /**
     * Get only direct children of the given parent entity id
     *
     * @param parentEntityId parent entity id
     * @param entityTypes the {@link EntityType}s to get.
     * @return List of {@link EntityTreeItemData}, where the root nodes are the direct children only of the entity
     */
    @Nonnull
    ImmutableList<EntityTreeItemData> getDirectChildEntityTree(@Nullable EntityId parentEntityId,
                                                               @Nullable ImmutableSet<EntityType> entityTypes,
                                                               @Nonnull SearchAuthorizationCheckContext authorizationContext);

    /**
     * Builds the full hierarchy tree of entities from the root to the given entity id
     */
    @Nonnull
    ImmutableList<EntityTreeItemData> getEntityTreeWithParentNodeByEntityId(@Nullable EntityId entityId,
                                                                            @Nullable ImmutableSet<EntityType> entityTypes,
                                                                            @Nonnull SearchAuthorizationCheckContext authorizationContext);

}
