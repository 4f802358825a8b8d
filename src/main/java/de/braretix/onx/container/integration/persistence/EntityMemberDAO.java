/*
 * Declares read-only membership queries from both sides: the members of given entities with person
 * data, the memberships of given persons with entity types, and the person relations that come
 * from sharing an entity. All three take sets of ids and never return null.
 */
package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.person.integration.persistence.DBPersonRelation;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityMemberDAO {

    @Nonnull
    ImmutableList<DBPersonRelation> getMembersOfSameEntityOfPersons(Set<? extends PersonId> personIds);

    @Nonnull
    Iterable<EntityMemberWithPerson> getByEntityIds(Set<? extends EntityId> entityIds);

    @Nonnull
    Iterable<EntityMemberWithEntityType> getByPersonIds(Set<? extends PersonId> personIds);

}
