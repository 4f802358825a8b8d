/*
 * Declares how links between entities and their parents are stored, as multimaps keyed by entity
 * id with parent ids as values: parents are read for a set of entities, link pairs are inserted
 * and deleted, and links are purged for deleted entities.
 */
package de.braretix.onx.visibility.integration.persistence;

import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.container.shared.model.EntityId;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityParentsDAO {

    void deleteParents(SetMultimap<EntityId, EntityId> deleteParents);

    void insertNewParents(SetMultimap<EntityId, EntityId> newParents);

    @Nonnull
    ImmutableSetMultimap<EntityId, EntityId> getEntityParents(Set<? extends EntityId> entityIds);

    void deleteParentsAndChildren(Set<EntityId> deleted);

}
