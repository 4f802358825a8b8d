package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.AdminRoleForEntitiesException;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.MakeCoAdminStatusKey;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Nullness is declared per parameter. Only the four-argument deleteCoAdmins applies non-null to
 * all its parameters by default.
 */
public interface EntityAdministrationWorkflowService {

  /**
   * Returns all entities for which {@code personId} is admin using authorization context {@code
   * authCtx}
   *
   * @param personId the person whose admin entities are returned
   * @param authCtx the current authorization context
   * @return entities
   */
  @Nonnull
  List<EntityInfo> getAdminEntities(@Nonnull PersonId personId,
      @Nonnull AuthorizationCheckContextWithLocale authCtx);

  /**
   * Returns the join requests for the user identified by the context, as an immutable list.
   */
  @Nonnull
  ImmutableList<EntityMemberWithPerson> getJoinRequestsForUser(
      @Nonnull AuthorizationCheckContextWithUserId authCtx);

  /**
   * Offset and count select a page of the active admins of one entity. Unlike the other context
   * parameters, the return value carries no nullness annotation.
   */
  ListAndCount<PersonTeaserModel> getActiveAdminsByEntityId(final EntityId entityId,
      final int offset, final int count, @Nonnull AuthorizationCheckContextWithLocale authCtx);

  /**
   * May return null, so callers must check the result before use.
   */
  @CheckForNull
  EntityMember getAdmin(EntityId entityId);

  /**
   * Overloads cover one entity with several persons, or several entities with one person.
   */
  void deleteCoAdmins(@Nonnull EntityId entityId, @Nonnull ImmutableSet<PersonId> personIds);

  void deleteCoAdmins(@Nonnull Set<EntityId> entityIds, @Nonnull PersonId personId);

  /**
   * This variant reports through the given event collector and applies the given change options.
   */
  @ParametersAreNonnullByDefault
  void deleteCoAdmins(Set<EntityId> entityIds, PersonId personId,
      ServerEventCollector serverEventCollector, MemberChangeOptions options);

  /**
   * Takes an explicit event collector. memberChangeOptions has no nullness annotation here.
   */
  void grantMemberToAdmin(@Nonnull EntityId entityId, @Nonnull PersonId personId,
      MemberChangeOptions memberChangeOptions, ServerEventCollector serverEventCollector);

  /**
   * Same as the overload above but without an event collector parameter.
   */
  void grantMemberToAdmin(@Nonnull EntityId entityId, @Nonnull PersonId personId,
      MemberChangeOptions memberChangeOptions);

  /**
   * Grant power to the given person ids to be an co-admin of the given entity.
   *
   * @param entityId the entity for which the persons (ids) should be granted power
   * @param personIds the person ids for which the power should be granted
   * @param options to pass which records should be stored se also {@link MemberChangeOptions}
   */
  ImmutableMap<MakeCoAdminStatusKey, Integer> grantMembersToCoAdmin(@Nonnull EntityId entityId,
      @Nonnull Set<PersonId> personIds, final MemberChangeOptions options);

  /**
   * Request to make a list of new co-admins for an entity. Each co-admin can be transferred to an
   * approved co-admin if all the following two conditions are satisfied:
   * <p>
   * (1) Member must already exist <br />
   * (2) User (i.e, person making the request) has already been promoted to either administrator or
   * co-admin for that specific entity. <br />
   * <p>
   * If one of the above conditions are not satisfied, then the fallback option is to just assign
   * administrator to current user making the request.
   * <p>
   * Only to be used, if the current user wants to promote himself to an admin (with optional
   * co-admins).
   *
   * @param entityId the entity where co-admins should be made
   * @param personIds the persons who should be made co-admins
   * @param authCtx the current authorization context
   */
  void makeCoAdminWithMeAsAdminFallback(@Nonnull EntityId entityId,
      @Nonnull Set<PersonId> personIds, @Nonnull AuthorizationCheckContextWithUserId authCtx);

  /**
   * Transfer the administrator rights for all entities where the administrator was to the DEFAULT
   * ADMIN of the entity (unless the person is also the default admin of the entity) and delete all
   * person memberships for given person id.
   *
   * @param personId the current administrator's person id
   * @param options written to audit logs
   */
  void transferAdminRightsToDefaultAdmin(@Nonnull PersonId personId,
      @Nonnull MemberChangeOptions options) throws AdminRoleForEntitiesException;

  /**
   * Transfer the administrator rights for all entities given by entity ids, and delete all direct
   * memberships from current person where the given entities are parent entities.
   *
   * @param entityIds for which the admins should be transferred.
   * @param options written to audit logs
   */
  void transferAdminRightsToDefaultAdmin(@Nonnull ImmutableSet<EntityId> entityIds,
      @Nonnull MemberChangeOptions options, ServerEventCollector serverEventCollector)
      throws AdminRoleForEntitiesException;

  /**
   * Transfer the administrator rights for an entity given by entity id to the DEFAULT ADMIN of the
   * entity (unless the person is also the default admin of the entity) and delete all person
   * membership for given person id in the given entity (including parent entities).
   *
   * @param entityId the entity where the admin role should be transferred
   * @param personId the current admin's person id
   * @param options written to audit logs
   */
  void transferAdminRightsToDefaultAdmin(@Nonnull EntityId entityId, @Nonnull PersonId personId,
      @Nonnull final MemberChangeOptions options);

  /**
   * Transfer the administrator rights for all entities given by entity ids and delete all direct
   * memberships from current person where the given entities are parent entities.
   *
   * @param entityId the entity and membership to be transferred
   * @param options written to audit logs
   */
  void transferAdminRightsToDefaultAdmin(@Nonnull EntityMember entityId,
      @Nonnull MemberChangeOptions options) throws AdminRoleForEntitiesException;

  /**
   * If the current person is a default admin for some entities, find out if there is any other
   * admin or co-admin in those particular entities
   *
   * @param authContext the current authorization context
   * @return any PersonTeaserModel object if the current default admin has some entities where he is
   *         a default admin; else null
   */
  @CheckForNull
  PersonTeaserModel getPersonForAdminRightsTransfer(
      @Nonnull AuthorizationCheckContextWithLocale authContext);

  /**
   * Returns the mapping between all the provided entity ids and person ids of all admins and
   * co-admins, i.e., persons who have admin or co-admin rights for given entity
   *
   * @param entityIds the list of entities where we want to find all admins and co-admins
   * @return entity_id to person_ids mapping
   */
  @Nonnull
  ImmutableSetMultimap<EntityId, PersonId> getDirectAdminsAndCoAdmins(
      @Nonnull Set<EntityId> entityIds);

  /**
   * Returns only the direct co-admins of a single entity, each with person data, whereas
   * getDirectAdminsAndCoAdmins covers many entities.
   */
  @Nonnull
  Iterable<EntityMemberWithPerson> getDirectCoAdmins(@Nonnull EntityId entityId);

}
