/*
 * Declares storage and queries for the roles persons hold in entities. Writes take sets of entity
 * ids, person ids and roles together: persistRoles only adds roles, while mergeRoles both adds and
 * removes in one call. Reads return roles by entity or by person, join requests, members with or
 * without a profile image, and members filtered by entity types, persons, entities and roles. One
 * of these queries is paged by offset and limit and has a matching count query. A for-all method
 * streams every role row through a callback.
 */
package de.braretix.onx.container.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.integration.persistence.model.DBEntityMemberIdAndRole;
import de.braretix.onx.container.integration.persistence.model.DBEntityMemberIdAndRoleWithEntityType;
import de.braretix.onx.container.integration.persistence.model.DBEntityMemberIdAndRoleWithPerson;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.person.integration.persistence.DBPersonRelation;

import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityMemberRoleDAO {

    void persistRoles(Set<EntityId> entityIds, Set<PersonId> personId, Set<EntityMemberRole> roles);

    /**
     * Unlike persistRoles, this also takes roles to delete, so one call can grant and revoke roles
     * for the same entities and persons.
     */
    void mergeRoles(Set<EntityId> entityIds, Set<PersonId> personIds,
            Set<EntityMemberRole> rolesToPersist, Set<EntityMemberRole> rolesToDelete);

    @Nonnull
    ImmutableList<DBEntityMemberIdAndRoleWithPerson> getByEntityIds(Set<? extends EntityId> entityIds);

    @Nonnull
    ImmutableList<DBEntityMemberIdAndRoleWithEntityType> getByPersonIds(Set<? extends PersonId> personIds);

    @Nonnull
    ImmutableList<DBPersonRelation> getMembersOfSameEntityOfPersons(Set<? extends PersonId> personIds);

    /**
     * Join requests are restricted to the given entity types and returned grouped by entity.
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, PersonId> getJoinRequests(PersonId personId, Iterable<EntityType> types);

    @Nonnull
    ImmutableSet<PersonId> getPersonIdsWithProfileImage(EntityId entityId);

    @Nonnull
    ImmutableSet<PersonId> getPersonIdsWithoutProfileImage(EntityId entityId);

    @Nonnull
    ImmutableSetMultimap<EntityId, PersonId> getEntityMembersByEntityTypesAndPersonIdsAndRoles(
        Iterable<EntityType> entityTypes, Set<PersonId> personIds, Set<EntityMemberRole> roles);

    /**
     * Paged by offset and limit. The count method below takes the same filters without paging, so
     * callers can compute totals; for example, a count of 45 with limit 20 means three pages.
     */
    @Nonnull
    ImmutableList<EntityId> getEntityMembersByEntityTypesAndPersonIdAndRoles(Iterable<EntityType> entityTypes,
            PersonId personId, Set<EntityMemberRole> roles, int offset, int limit);

    int getExistingCountForEntityMembersByEntityTypesAndPersonIdAndRoles(
            Iterable<EntityType> entityTypes, PersonId personId, Set<EntityMemberRole> roles);

    /**
     * Unlike the neighbouring queries, this has no person or entity filter and covers every entity
     * of the given types.
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, PersonId> getMembersByEntityTypesAndRoles(Set<EntityType> entityTypes,
            Set<EntityMemberRole> roles);

    @Nonnull
    ImmutableSetMultimap<EntityId, PersonId> getEntityMembersByEntityTypesAndEntityIdsAndRoles(
            Set<EntityType> entityTypes, Set<EntityId> entityId, Set<EntityMemberRole> roles);

    /**
     * Visits each role row through the callback and returns an int instead of collecting the rows
     * in memory.
     */
    int forAllEntityMemberRoles(Consumer<DBEntityMemberIdAndRole> consumer);

}
