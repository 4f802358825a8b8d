/*
 * Declares storage for the dynamic attribute values of entities. Callers can insert a batch, load
 * the values grouped by entity, delete chosen attribute ids from one entity, and find the entities
 * whose attributes match given ids and values.
 */
package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.server.model.EntityDynamicAttribute;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityDynamicAttributeDAO {

    void insertAttributes(List<EntityDynamicAttribute> attributes);

    @Nonnull
    ImmutableListMultimap<EntityId, EntityDynamicAttribute> getDynamicAttributesForEntities(
        Set<EntityId> entityIds);

    /**
     * Deletion is limited to the one entity given and to the listed attribute ids; its other
     * attributes stay.
     */
    void deleteAttributesForEntity(EntityId entityId, ImmutableSet<DynamicAttributeId> attributeIdsToDelete);

    /**
     * The result is a set, so an entity that matches several id and value combinations appears
     * only once.
     */
    @Nonnull
    ImmutableSet<EntityId> getEntityIdsWithDynamicAttributes(
        Iterable<DynamicAttributeId> attributeIds, Set<String> attributeValues);
}
