/*
 * Declares cache invalidation for entity memberships. One call takes affected member ids and the
 * ids of their entities; the other takes ids of deleted entities.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityMemberCacheService {
    void invalidateCache(Set<PersonId> memberIds, Set<EntityId> entityIdsOfMembers);

    void invalidateCacheForDeletedEntities(Set<EntityId> deletedEntityIds);
}
