package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * All parameters are non-null by default.
 */
@ParametersAreNonnullByDefault
public interface EntityMemberReadDataService {

    // TODO add overload methods for getEntityMembersByEntityTypesAndPersonIdsAndRoles to hide ImmutableSetMultimap
    // from the caller
    boolean isMemberOfSameEntity(PersonId personId, PersonId otherPersonId);

    /**
     * given a list of person ids, this methods lists all persons that share entity memberships(any type,any role) with
     * the given person ids.
     *
     * @param personIds
     *            the list of person ids
     * @return the Id of all persons that are member of the same entities than a member in the list
     */
    @Nonnull
    ImmutableSetMultimap<PersonId, PersonId> fetchMembersOfSameEntityOfPersons(Set<PersonId> personIds);

    /**
     * Join requests are restricted to the given entity types.
     */
    @Nonnull
    ImmutableList<EntityMemberWithPerson> getJoinRequests(PersonId personId, Iterable<EntityType> entityTypes);

    /**
     * Together with getMemberIdsWithoutProfileImage this splits an entity's members by profile
     * image.
     */
    @Nonnull
    ImmutableSet<PersonId> getMemberIdsWithProfileImage(EntityId entityId);

    @Nonnull
    ImmutableSet<PersonId> getMemberIdsWithoutProfileImage(EntityId entityId);

    /**
     * important: excludes the combination LEAVE and NOTIFY. This combination is used to mark a user as
     * left-but-should-be-notified (e.g. for institute members, this important for their auth context)
     */
    @Nonnull
    ImmutableList<EntityMemberWithEntityType> getEntityMembersByPersonId(PersonId personId);

    /**
     * important: excludes the combination LEAVE and NOTIFY. This combination is used to mark a user as
     * left-but-should-be-notified (e.g. for institute members, this important for their auth context)
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, PersonId> getEntityMembersByEntityTypesAndPersonIdsAndRoles(
            Iterable<EntityType> entityType, Set<PersonId> onlyUserIds, Set<EntityMemberRole> onlyRoles);

    /**
     * Results are paged by offset and limit, so callers request further pages with a higher
     * offset.
     */
    @Nonnull
    ImmutableList<EntityId> getEntityMembersByEntityTypesAndPersonIdAndRoles(Iterable<EntityType> entityType,
        PersonId userId, Set<EntityMemberRole> onlyRoles,
            int offset, int limit);

    /**
     * important: excludes the combination LEAVE and NOTIFY. This combination is used to mark a user as
     * left-but-should-be-notified (e.g. for institute members, this important for their auth context)
     */
    int getExistingCountForEntityMembersByEntityTypesAndPersonIdAndRoles(Iterable<EntityType> entityType,
        PersonId userId, Set<EntityMemberRole> onlyRoles);

     /**
     * important: excludes the combination LEAVE and NOTIFY. This combination is used to mark a user as
     * left-but-should-be-notified (e.g. for institute members, this important for their auth context)
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, PersonId> getEntityMembersByEntityTypesAndEntityIdsAndRoles(
            Set<EntityType> entityTypes, Set<EntityId> entityIds, Set<EntityMemberRole> roles);

    /**
     * Only members holding one of the given roles in entities of the given types are returned.
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, PersonId> getMembersByEntityTypesAndRoles(Set<EntityType> instituteEntityTypes,
            Set<EntityMemberRole> adminApprovedRoles);

    /** @return set of invitations and members of given event (merged together), empty list when entity id is unknown */
    @Nonnull
    ImmutableList<EntityMemberWithPerson> getEntityMemberByEntityId(EntityId entityId);

    /**
     * certainly includes: all members of given entities, without NONE members, but with INVITATIONS, JOIN_REQUESTED,
     * PASSED_BY_UNOFFICIAL_MEMBERS. include {@code EntityId} references of entities not existing or without
     * members.<br>
     *
     * @return entity members (incl. invitations) of given entities, grouped by entity, if non-existing entity, still
     *         included
     *         in result map with empty value instead
     */
    @Nonnull
    ImmutableListMultimap<EntityId, EntityMemberWithPerson> getByEntityIds(Set<EntityId> entityIds);

    /**
     * Memberships are grouped by person, each paired with the entity type.
     */
    @Nonnull
    ImmutableListMultimap<PersonId, EntityMemberWithEntityType> getByPersonIds(Set<PersonId> personIds);
}
