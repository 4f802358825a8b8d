/*
 * Declares a lookup of randomly chosen person IDs that belong to an entity, with a caller-given
 * limit.
 */
package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

/**
 * Service to provide random entity member IDs.
 */
public interface RandomEntityMemberService {

	/**
	 * The result is a non-null immutable set, so each returned person appears once.
	 */
	@Nonnull
	ImmutableSet<PersonId> getRandomMemberIds(@Nonnull EntityId entityId, int limit);

}
