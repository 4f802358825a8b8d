package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.container.integration.persistence.model.ParentChildEntityType;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.InheritsRole;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Every parameter must be non-null unless annotated otherwise; entityTypes below is the only
 * exception.
 */
@ParametersAreNonnullByDefault
public interface EntityChildrenDAO {

    /**
     * Retrieves the children entity id for the given {@link EntityId}s.
     * @param entityIds the ids of the entities for which the children entities should be retrieved for
     * @return a map of children's entity id's with their parent entity id as key
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, EntityId> getEntityChildren(Set<EntityId> entityIds);

    /**
     * entityTypes may be null, unlike the other arguments. The result is never null, and each
     * entity pair appears at most once.
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, EntityId> getInheritedEntityChildren(
        ImmutableSet<EntityId> entityIds, Collection<ParentChildEntityType> childTypes,
        @Nullable final ImmutableSet<EntityType> entityTypes, final InheritsRole role);

    /**
     * Never null, and as a set multimap it holds each pair at most once.
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, EntityId> getAllEntityParents(Set<EntityId> childIds);

}
