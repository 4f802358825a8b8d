package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.AddMemberResultKey;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.FailedAndSuccessfulActions;
import de.braretix.onx.container.shared.model.MemberChangeOptions;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Parameters are non-null by default. The batch join and leave methods report results per entity
 * through FailedAndSuccessfulActions. The single-entity variants return nothing.
 */
@ParametersAreNonnullByDefault
public interface EntityMemberWorkflowService {
  /**
   * join entities
   *
   * @param entityIds entity to join
   */
  @Nonnull
  FailedAndSuccessfulActions<EntityId> joinEntities( ImmutableSet<EntityId> entityIds, AuthorizationCheckContextWithUserId authorizationCheckContext );
  /**
   * join entity
   *
   * @param entityId entity to join
   */
  void joinEntity( EntityId entityId, AuthorizationCheckContextWithUserId authorizationCheckContext );

  /**
   * A given user leaves the given entities.
   *
   * @param entityIds entities to leave
   * @param userId user that wants to leave
   */
  @Nonnull
  FailedAndSuccessfulActions<EntityId> leaveEntities(Set<EntityId> entityIds, PersonId userId, AuthorizationCheckContextWithUserId authorizationCheckContext);
  /**
   * A given user leaves the given entities.
   *
   * @param entityIds entities to leave
   * @param userId user that wants to leave
   * @param options member options
   */
  @Nonnull
  FailedAndSuccessfulActions<EntityId> leaveEntities( Set<EntityId> entityIds, PersonId userId, MemberChangeOptions options, AuthorizationCheckContextWithUserId authorizationCheckContext );
  /**
   * leave entity
   *
   * @param entityId entity to leave
   * @param userId user that wants to leave
   */
  void leaveEntity( EntityId entityId, PersonId userId, AuthorizationCheckContextWithUserId authorizationCheckContext );

  /**
   * Assigns a user to a group.
   *
   *
   * @param entityId entities to join
   * @param personId user that wants to join
   */
  void acceptJoinRequest( EntityId entityId, PersonId personId, AuthorizationCheckContextWithUserId authorizationCheckContext );
  /**
   * Assigns a user to a group.
   *
   * @param entityId group to join
   * @param personIds users that want to join
   */
  void acceptJoinRequests( EntityId entityId, Set<PersonId> personIds, AuthorizationCheckContextWithUserId authorizationCheckContext );

  /**
   * Despite the singular name, this takes a set of entities, so one person's requests to several
   * entities are declined in one call.
   */
  void declineJoinRequest( ImmutableSet<EntityId> entityId, PersonId personId, AuthorizationCheckContextWithUserId authorizationCheckContext );

  /**
   * There is no person parameter, so the only user information available comes from the
   * authorization context.
   */
  void withdrawJoinRequest( EntityId group, AuthorizationCheckContextWithUserId authorizationCheckContext );

  /**
   * Unlike the overload below, the caller does not supply an event collector.
   */
  void rejectInvitationToEntity( EntityId entityId, AuthorizationCheckContextWithUserId authorizationCheckContext );

  /**
   * Lets the caller pass its own event collector, so these events can be gathered with others from
   * the same operation.
   */
  void rejectInvitationToEntity( EntityId entityId, ServerEventCollector eventCollector, AuthorizationCheckContextWithUserId authorizationCheckContext );

/**
   * Adds or remove member.
   *
   * @param entityId entity to join/leave
   * @param personId user that wants to join/leave
   * @param role role to add/remove
   * @return multiset holding keys of {@link AddMemberResultKey} which describe the performed changes for the specified person pseudonym
   */
  @Nonnull
  ImmutableMultiset<AddMemberResultKey> managerAssignRoleToPerson(EntityId entityId, Set<PersonId> personId, EntityMemberRole role, MemberChangeOptions options , AuthorizationCheckContext authorizationCheckContext);

  /**
   * move from waitlist to member list. Normally called by onx.
   * @param entityId entity to join
   * @param personIds user that wants to join
   */
  void moveToMemberList( EntityId entityId, Set<PersonId> personIds, MemberChangeOptions options, AuthorizationCheckContextWithUserId authorizationCheckContext );

  /**
   *
   * Add unallowed users as members to an entity if the users don't have any membership role yet.
   *
   * @param entityId entity to join
   * @param personIds user that wants to join
   */
  void addUnallowedUsersToMemberList( EntityId entityId, Set<PersonId> personIds, AuthorizationContext authorizationContext );


  /**
   * As with withdrawJoinRequest, the only user information comes from the context.
   */
  void acceptInvitation( EntityId entityId, AuthorizationCheckContextWithUserId authorizationCheckContext );

  /**
   * Takes a plain AuthorizationContext, not a check context, like addUnallowedUsersToMemberList.
   * The final modifiers on interface parameters do not bind implementations.
   */
  void removeMembersFromEntity(final EntityId entityId,
                                      final ImmutableSet<PersonId> personIds,
                                      final AuthorizationContext authorizationContext);
}
