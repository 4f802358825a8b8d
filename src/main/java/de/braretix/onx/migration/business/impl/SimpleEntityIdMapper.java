package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityId;

/**
 * IdMapper Impl. that parses the given String and maps it to the corresponding
 * {@link EntityId}.
 */
public class SimpleEntityIdMapper implements IdMapper<EntityId> {

    @Override
    public ImmutableSet<EntityId> getIdsByExternalKeys(String externalMembershipName) {
        // A name that does not parse yields an empty set instead of null.
        EntityId entityId = EntityId.parse(externalMembershipName);
        return entityId != null ? ImmutableSet.of(entityId) : ImmutableSet.of();
    }
}
