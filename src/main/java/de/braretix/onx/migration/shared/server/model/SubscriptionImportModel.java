/*
 * Immutable set of subscriptions built as the cross product of the given entity IDs and person
 * IDs. For example, two entities and three persons yield six entity-person pairs, while an empty
 * set on either side yields an empty multimap. Because the multimap is set-valued, repeated pairs
 * are stored once.
 */
package de.braretix.onx.migration.shared.server.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.migration.integration.persistence.ibatis.PersonEntityMappingIbatisModel;

import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SubscriptionImportModel {

	private final ImmutableSetMultimap<EntityId, PersonId> _subscriptions;

	public SubscriptionImportModel(Set<EntityId> entityIds, Set<PersonId> personIds) {
		ImmutableSetMultimap.Builder<EntityId, PersonId> builder = ImmutableSetMultimap.builder();

		for (EntityId entityId : entityIds) {
			builder.putAll(entityId, personIds);
		}
		_subscriptions = builder.build();
	}

	@CheckForNull
	public static SubscriptionImportModel fromPersonEntityRelation(PersonEntityMappingIbatisModel personEntityRelation, Map<String, PersonId> idMapping) {
		PersonId personId = idMapping.get(personEntityRelation.getExternalId());
		EntityId entityId = personEntityRelation.getEntityId();
		return personId == null ? null : new SubscriptionImportModel(ImmutableSet.of(entityId), ImmutableSet.of(personId));
	}

	@Nonnull
	public ImmutableSetMultimap<EntityId, PersonId> getSubscriptions() {
		return _subscriptions;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("subscriptions", _subscriptions).toString();
	}
}
