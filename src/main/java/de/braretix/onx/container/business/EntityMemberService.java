package de.braretix.onx.container.business;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.annotations.GwtIncompatible;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.MemberChangeOptions;

import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityMemberService {
  /**
   * Get members of entity. Person object is populated.
   *
   * @param entityId id of the entity
   *
   * @return list of members
   */
  @Nonnull
  ImmutableList<EntityMemberWithPerson> getEntityMembersByEntityId(EntityId entityId);

  /**
   * Get members of entity. Person object is populated.
   *
   * <br>
   * Maps from PersonId (of member) to PersonEntityMembers
   *
   * @param entityId id of the entity
   *
   * @return map of members
   */
  @Nonnull
  ImmutableMap<PersonId, EntityMemberWithPerson> getEntityMembersMappedByEntityId( EntityId entityId );
  /**
   * Get person as member of entity. The entity is populated.
   *
   * @param entityId id of the entity
   * @param userId user that access to the entity and wants to know the membership
   *
   * @return member warper containing entity id, person id and flags indicating membership and waitlist status, null if not member
   */
  @CheckForNull
  EntityMemberWithEntityType getMemberByPersonIdAndEntityId(@Nullable PersonId userId, EntityId entityId);

  /**
   * Get persons as members of entities. The entity is populated.
   *
   * @param entityIds IDs of the entities
   * @param userId user whose memberships are to be found
   * @return member wrapper containing entity id, person id and flags indicating
   *      membership and waitlist status. Each {@link EntityId} is guaranteed to
   *      be contained if it is passed to the function. The corresponding value
   *      may be <code>null</code>, though! Check!
   */
  @Nonnull
  Map<EntityId, EntityMemberWithEntityType> getMemberByPersonIdAndEntityIds( PersonId userId,
    Set<EntityId> entityIds );

  /**
   * Get the memberships of the given persons in one entity. The person is populated.
   *
   * @param entityId ID of the entity
   * @param personIds persons whose memberships are to be found
   * @return member wrapper per person id. Persons that are no member of the entity are absent.
   */
  @Nonnull
  Map<PersonId, EntityMemberWithPerson> getMemberByEntityIdAndPersonIds( EntityId entityId,
    Set<PersonId> personIds );

  /**
   * Get persons as members of a parent entities that will inherit membership for a given parent event.
   *
   * @param entityId id of the parent entity
   * @param inheritsRole role of inheriting persons
   * @param search part of name, email or phone number
   * @param includeInheritWithTypeNone indicates whether to include or exclude members with inheritance type none
   * @param authorizationCheckContext context which filters persons by visibility (e.g. by matching entityId of ABO_FULL_DATABASE_USER)
   * @param offset  start offset of first record inclusive
   * @param maxRecords number of records to fetch
   * @return member warper containing entity id, person id and flags indicating membership and waitlist status
   */
  @Nonnull
  ListAndCount<EntityMemberWithPerson> getInheritPersons( EntityId entityId, InheritsRole inheritsRole, String search, boolean includeInheritWithTypeNone, AuthorizationCheckContextWithLocale authorizationCheckContext, int offset, int maxRecords );

  /**
   * Inserts a member either in the member list or a waitlist.
   * No notifications are sent or events are published.
   * Does not allow multiple occurrences for the same member.
   * Should only be used for importing members.
   * Use acceptJoinRequest (if permission is secured form the outside)
   *
   * @param entityIds IDs of the entities to insert the new member
   * @param newMember The member to insert.
   */
  void insertMemberToParticipantOrWaitlist( Set<EntityId> entityIds, PersonId newMember );

  /**
   * Deletes membership from participant list and waiting list.
   *
   * @param userId particpant
   * @param entityId entity from which the participant is deleted
   */
  void deleteMember( PersonId userId, EntityId entityId );

  /**
   * Adds new role to certain roles denoted with the entity ID and person IDs.
   *
   * @param entityId The entity ID denoting which entity the person should receive roles for.
   * @param personIds The person IDs to which the roles should be added.
   * @param newRoles The roles, which should be added.
   */
  void addMembersToEntity(
          EntityId entityId,
          Set<PersonId> personIds,
          Set<EntityMemberRole> newRoles );

  /**
   * Get psuedonyms, that the given person has gotten membership roles with.
   *
   * @param personIds persons to get pseudonyms for
   * @param roles memberroles to get pseudonym for. If empty then only memberlist, no waitlist
   *
   * @return map from person to pseudonyms
   */
  @Nonnull
  ImmutableSetMultimap<PersonId, EntityId> getEntityIdsByPersonIdAndMemberRoles( Set<PersonId> personIds, Set<EntityMemberRole> roles );

  /**
   * Get memberships by entity ids with the given roles.
   *
   *
   * @param entityIds entities to get persons for
   * @param roles memberroles to get persons for. If empty then only memberlist, no waitlist
   *
   * @return map from entity to membership
   */
  @Nonnull
  ImmutableSetMultimap<PersonId, EntityId> getPersonIdsByEntityIdAndMemberRoles( Set<EntityId> entityIds, Set<EntityMemberRole> roles );

  /**
   * Returns the same element type as getEntityMembersByPersonIds, but for a single person. The
   * result is never null, so a person without memberships yields an empty list.
   */
  @Nonnull
  ImmutableList<EntityMemberWithEntityType> getEntityMembershipsByPersonId( PersonId personId );

  /**
   * just check whether the two given persons are member of the same entity
   */
  boolean isMemberOfSameEntity( PersonId person1, PersonId person2 );

  /**
   * Get entities grouped by persons for the persons from the given tag list. If the list of users is empty,
   * an empty map will be returned.
   *
   * @param personIds persons to get pseudonyms for
   *
   * @return map from members to pseudoyms by roles.
   * Keys: {@link PersonId} of the requested persons (without waitlist)
   * Values: {@link PersonId} with whom the key person is in the same entity
   */
  @Nonnull
  ImmutableSetMultimap<PersonId, PersonId> getMembersOfSameEntityOfPersons( Set<PersonId> personIds );
  /**
   * Get members of entity. Person object is populated.
   *
   * @param entityIds id of the entity
   *
   * @return members by entity id
   */
  @Nonnull
  ImmutableListMultimap<EntityId, EntityMemberWithPerson> getEntityMembersByEntityIds( Set<EntityId> entityIds );

  /**
   * Get entities the persons a member of. Person object is populated.
   *
   * @param personIds id of the entity
   *
   * @return member of entity
   */
  @Nonnull
  ImmutableListMultimap<PersonId, EntityMemberWithEntityType> getEntityMembersByPersonIds( Set<PersonId> personIds );

  /**
   * Get entities member roles (none for waitlist) for a given user and entityTypes used e.g. in booking module.
   * Deleted entities are disregarded.
   *
   * @param personId Id of the user
   * @param entityTypes entity types of which entities the member roles will be returned
   * @param authorizationCheckContext authorization context (deprecated)
   *
   * @return member roles by entity id
   */
  @Nonnull
  ImmutableSetMultimap<EntityId, EntityMemberRole> getMemberRolesByPersonIdAndEntityTypes( PersonId personId, ImmutableSet<EntityType> entityTypes, AuthorizationCheckContextWithUserId authorizationCheckContext );

  /**
   * Get entities and inherited members from entity related by inherit lines. Person object is populated.
   * (Might not return all members w/o inherit lines)
   *
   * @param entityId id of the entity
   *
   * @return list of entities and inherited members from entity related by inherit lines
   */
  @Nonnull
  ImmutableListMultimap<PersonId, EntityMemberWithPerson> getEntityAndInheritedMembersByEntityId( EntityId entityId );

  /**
   * Takes the members of a batch update together with one role set that applies to all of them, so
   * every update is reported with the same newRoles. Any EntityMember is accepted, including
   * NonExistingEntityMember for members that were not in the database. options and eventCollector
   * must not be null.
   */
  void notifyRoleChangeAfterBatchUpdate( Iterable<? extends EntityMember> updates, ImmutableSet<EntityMemberRole> newRoles,
                                         MemberChangeOptions options, ServerEventCollector eventCollector );

  /**
   * Delete all roles for a pseudonym for an entity, except when user is only inactive member within the entity. If only MEMBER is left as active member the role together with membership are removed for all entities the pseudonym points to.
   *
   * @param personId pseudonym
   * @param entityId entity for which membership is deleted
   */
  void deleteAllRoles(PersonId personId, EntityId entityId) throws ServiceException;

  /**
   * Get mapping from entities to persons where the person is member with the given inheritance value.
   *
   * @param inheritsRole indicates people to include according to their inheritance configuration settings (none, accepted, all)
   * @param entityIds entity ids to get members for
   *
   * @return mapping from entities to persons who have the given inheritance value
   */
  @Nonnull
  ImmutableSetMultimap<EntityId, PersonId> getInheritedMembers( InheritsRole inheritsRole, Set<EntityId> entityIds );

  /**
   * Updates membership for person and given entity with the given roles and
   * action change information. Throws exception when required memberships are
   * not given (and therefore cannot be removed). It filters the given roles
   * which are not allowed when updating membership (e.g. WAITLIST).
   *
   * @param entityId id of the given entity
   * @param actions action information with action name and personId as it is also used to generate calendar update messages and the custom relation name
   * @param rolesToAdd roles that should be added
   * @param rolesToRemove roles that should be removed
   * @param authorizationCheckContext authorization context
   * @param options options indicating whether to disable recalculation and/or workstream data write
   */
  boolean updateMemberRoles( EntityId entityId, Set<? extends Action> actions, Set<EntityMemberRole> rolesToAdd,
    Set<EntityMemberRole> rolesToRemove, AuthorizationCheckContextWithUserId authorizationCheckContext,
    ServerEventCollector eventCollector, MemberChangeOptions options,
    EntityMemberChangedCallback callback );

  /**
   * Updates membership for person and given entities with the given roles and
   * send messages to update calendar. Throw exception when required memberships are
   * not given (and therefore cannot be removed). It filters the given roles
   * which are not allowed when updating membership (i.e. WAITLIST).
   *
   * @param entityIds id of the given entity
   * @param personId id of the person (pseudonym) to filter for
   * @param rolesToAdd roles that should be added
   * @param rolesToRemove roles that should be removed
   * @param eventCollector event collector for entity member event
   * @param callback implementation of EntityMemberChangedCallback interface that is the method
   *        to call after the member changes where done. This is necessary to send
   *        email messages only after new members where persisted.
   */
  void updateMemberRoles(
    Set<EntityId> entityIds,
    PersonId personId,
    Set<EntityMemberRole> rolesToAdd,
    Set<EntityMemberRole> rolesToRemove,
    ServerEventCollector eventCollector,
    MemberChangeOptions options,
    @Nullable EntityMemberChangedCallback callback );

  /**
   * Updates membership for persons and give entity with the given roles
   * and callback. Only member are filtered for update.
   *
   * @param entityId id of the given entity
   * @param personIds id of persons to update (pseudonymes)
   * @param rolesToAdd roles that should be added
   * @param rolesToRemove roles that should be removed
   * @param eventCollector event collector for entity member event
   * @param options member change options (disable recalculation, disable workstream data write)
   * @param callback implementation of {@link EntityMemberChangedCallback} or {@code null}
   */
  void updateMemberRoles(
    EntityId entityId,
    Set<PersonId> personIds,
    Set<EntityMemberRole> rolesToAdd,
    Set<EntityMemberRole> rolesToRemove,
    ServerEventCollector eventCollector,
    MemberChangeOptions options,
    @Nullable EntityMemberChangedCallback callback );

  /**
   * Get mapping from entities to persons for the given
   * entity types and member roles
   *
   * @param entityTypes entity types to the entity members for
   * @param personIds personIds to get the entity members for
   * @param roles member roles
   *
   * @return mapping of the entity members for the given persons and entities with the given roles
   */
  @Nonnull
  ImmutableSetMultimap<EntityId, PersonId> getEntityMembersByEntityTypesAndPersonIdsAndRoles( Set<EntityType> entityTypes, Set<PersonId> personIds, Set<EntityMemberRole> roles );

  /**
   * Get list of entities that the person is member of for the given
   * entity types and member roles
   *
   * @param entityTypes entity types to the entity members for
   * @param personId pseudonym id
   * @param roles member roles
   * @param offset start position for the search
   * @param limit number of returned entities
   *
   * @return mapping of the entity members for the given persons and entities with the given roles
   */
  @Nonnull
  ImmutableList<EntityId> getEntityMembersByEntityTypesAndPersonIdAndRoles( Set<EntityType> entityTypes, PersonId personId, Set<EntityMemberRole> roles, int offset, int limit );

  /**
   * Count for the paged getEntityMembersByEntityTypesAndPersonIdAndRoles; it takes the same filter
   * arguments without offset and limit. Pass the same sets to both methods, or the total will not
   * fit the listed entities.
   */
  int getExistingCountForEntityMembersByEntityTypesAndPersonIdAndRoles( Set<EntityType> entityTypes, PersonId personId, Set<EntityMemberRole> roles );

  /**
   * This class represents the case, that a member of a certain entity should be deleted, but the member does not
   * exist in the database.
   */
  @GwtIncompatible("for transitional use on server only")
  public class NonExistingEntityMember implements EntityMember {

    /**
     * Java serialization uses this value; changing it makes instances serialized under the old
     * value unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Both ids are final and set once in the constructor, so an instance describes exactly one
     * missing person and entity pair.
     */
    private final PersonId _personId;
    private final EntityId _entityId;

    /**
     * Nothing is checked here: whatever is passed is stored and returned by the getters. Argument
     * order is person first, then entity, unlike updateMemberRoles, which takes the entity first.
     */
    @ParametersAreNonnullByDefault
    public NonExistingEntityMember(PersonId personId, EntityId entityId) {
      _entityId = entityId;
      _personId = personId;
    }

    @Override
    public EntityId getEntityId() {
      return _entityId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PersonId getPersonId() {
      return _personId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ImmutableSet<EntityMemberRole> getRoles() {
      // Always empty, because a member missing from the database holds no roles. ImmutableSet.of()
      // returns a shared empty set, so each call allocates nothing.
      return ImmutableSet.of();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InheritanceType getInheritanceType() {
      // Always NONE, to match the empty role set: the missing member has no inheritance setting
      // either.
      return InheritanceType.NONE;
    }
  }
}
