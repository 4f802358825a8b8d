/*
 * Tracks which persons wait on which entities. One person can be added to or removed from several
 * entities, and several persons can be removed from one entity. The participants of given entities
 * are read as a multimap from entity to persons.
 */
package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityWaitlistDAO {
	void addToWaitlist(Set<EntityId> entityIds, PersonId personId);

	void removeFromWaitlist(Set<EntityId> entityIds, PersonId personId);

	void removeFromWaitlist(Set<PersonId> personIds, EntityId entityId);

	@Nonnull
	ImmutableSetMultimap<EntityId, PersonId> getParticipantsFromWaitlist(Set<EntityId> entityIds);
}
