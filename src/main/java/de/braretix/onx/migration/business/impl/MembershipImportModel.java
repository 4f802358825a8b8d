/*
 * Holds a many-to-many link in which every person in the set belongs to every entity in the set.
 * The two multimap views expand that cross product, keyed by entity or by person, and
 * fromPersonEntityRelation builds a single pair from a persisted relation.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.migration.integration.persistence.ibatis.PersonEntityMappingIbatisModel;
import de.braretix.onx.migration.shared.server.model.ImportModel;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MembershipImportModel implements ImportModel {
	private final ImmutableSet<EntityId> _entityIds;
	private final ImmutableSet<PersonId> _personIds;
	
	/**
	 * Both sets are stored as given. Either may be empty, and then both multimap views are empty.
	 */
	public MembershipImportModel(final ImmutableSet<EntityId> entityIds, final ImmutableSet<PersonId> personIds) {
		_entityIds = entityIds;
		_personIds = personIds;
	}

	@Nonnull
	public ImmutableSet<EntityId> getEntityIds() {
		return _entityIds;
	}

	@Nonnull
	public ImmutableSet<PersonId> getPersonIds() {
		return _personIds;
	}

	@CheckForNull
	public static MembershipImportModel fromPersonEntityRelation(final PersonEntityMappingIbatisModel personEntityRelation, final Map<String, PersonId> idMapping) {
		// Looks up the relation's external id in the caller's id mapping. An unmapped id gives
		// null instead of a model, so callers must drop nulls.
		final PersonId personId = idMapping.get(personEntityRelation.getExternalId());
		final EntityId entityId = personEntityRelation.getEntityId();
		return personId == null ? null : new MembershipImportModel(ImmutableSet.of(entityId), ImmutableSet.of(personId));
	}

	@Nonnull
	public SetMultimap<EntityId, PersonId> getMembershipsByEntityId() {
		final ImmutableSetMultimap.Builder<EntityId, PersonId> memberships = ImmutableSetMultimap.builder();
		// Cross product: entities {E1, E2} with persons {P1, P2} give four pairs, E1→P1, E1→P2,
		// E2→P1 and E2→P2.
		for (final EntityId entityId : _entityIds) {
			memberships.putAll(entityId, _personIds);
		}
		
		return memberships.build();
	}

	@Nonnull
	public SetMultimap<PersonId, EntityId> getMembershipsByPersonId() {
		final ImmutableSetMultimap.Builder<PersonId, EntityId> memberships = ImmutableSetMultimap.builder();
		// The same cross product keyed the other way: each person maps to the whole entity set.
		for (final PersonId personId : _personIds) {
			memberships.putAll(personId, _entityIds);
		}
		return memberships.build();
	}
}
