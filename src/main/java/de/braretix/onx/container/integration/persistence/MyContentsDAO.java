/*
 * Reads the entities one person is subscribed to, filtered to a set of entity types, and returns
 * them as an immutable list that keeps the implementation's order; the limit parameter bounds how
 * many are read.
 */
package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.integration.persistence.model.DBMyContentEntity;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface MyContentsDAO {

	@Nonnull
	ImmutableList<DBMyContentEntity> getSubscribedEntitiesOrdered(PersonId personId, ImmutableSet<EntityType> entityTypes, int limit);

}
