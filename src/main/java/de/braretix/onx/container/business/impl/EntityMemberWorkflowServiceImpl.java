/*
 * Changes the member roles that people hold in entities: leaving, joining, join requests,
 * invitations, manager role assignment and moving people to the member list. Each operation first
 * checks the caller's permissions through the authorization context it is given. It then asks
 * EntityMemberService to remove one set of roles and add another for the chosen people and
 * entities. Most operations gather the resulting server events in a CollectingServerEventCollector
 * and fire them on the event bus only after all role changes are done. The bulk operations report
 * which ids succeeded and which failed in a FailedAndSuccessfulActions result.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.business.events.util.ImmediatelyFiringServerEventCollector;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.business.EntityMemberChangedCallback;
import de.braretix.onx.container.business.EntityMemberReadDataService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityMemberWorkflowImportService;
import de.braretix.onx.container.business.EntityMemberWorkflowService;
import de.braretix.onx.container.shared.model.AddMemberResultKey;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.FailedAndSuccessfulActions;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.container.shared.model.util.AddEntityMemberRoleActionVisitor;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;
import de.braretix.onx.util.shared.NullIsFalsePredicate;

import java.util.Map;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service
@ParametersAreNonnullByDefault
public class EntityMemberWorkflowServiceImpl implements EntityMemberWorkflowService, EntityMemberWorkflowImportService {
	private static final Logger LOGGER = LoggerFactory.getLogger(EntityMemberWorkflowServiceImpl.class);

	private final I18nService _i18nService;
	/**
	 * Bus on which collected events are fired once the role changes of an operation have finished.
	 */
	private final JCEventBus _eventBus;
	private final EntityMemberService _entityMemberService;
	private final EntityAdministrationWorkflowService _entityAdministrationService;
	private final EntityMemberReadDataService _entityMemberReadDataService;
	private final TransactionHelper _transactionHelper;

	@Autowired
	@ParametersAreNonnullByDefault
	public EntityMemberWorkflowServiceImpl(final I18nService i18nService, final JCEventBus eventBus,
			EntityMemberService entityMemberService, EntityAdministrationWorkflowService entityAdministrationService,
			TransactionHelper transactionHelper, EntityMemberReadDataService entityMemberReadDataService) {
		_i18nService = i18nService;
		_eventBus = eventBus;
		_entityMemberService = entityMemberService;
		_entityAdministrationService = entityAdministrationService;
		_entityMemberReadDataService = entityMemberReadDataService;
		_transactionHelper = transactionHelper;
	}

	/**
	 * The action that is checked depends on who leaves: a person removing themselves needs
	 * ENTITY_LEAVE, while removing someone else needs ENTITY_MANAGE_MEMBER. Only the allowed ids
	 * are changed. For example, with entityIds {A, B} where only A is allowed, A is processed and
	 * B is reported as an error.
	 */
	@Override
	public FailedAndSuccessfulActions<EntityId> leaveEntities(final Set<EntityId> entityIds, final PersonId personId, final MemberChangeOptions options,
			final AuthorizationCheckContextWithUserId authCtx) {
		final StaticEntityAction actionToCheck;
		if (personId.equals(authCtx.getUserId())) {
			actionToCheck = StaticEntityAction.ENTITY_LEAVE;
		} else {
			actionToCheck = StaticEntityAction.ENTITY_MANAGE_MEMBER;
		}
		final ImmutableSet<EntityId> allowedEntityIds = authCtx.filterAllowedIds(entityIds, actionToCheck);

		final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();

		// Removing member roles and deleting co-admin rights run in the same transaction callback.
		// The events are held in the collector and fired only after the callback returns, so
		// listeners see them after both steps.
		_transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(final TransactionStatus status) {
				// Removes the roles in MEMBERSTATUS_EXCEPT_HAS_REJECTED and adds none; the roles
				// outside that set are not touched here.
				_entityMemberService.updateMemberRoles(allowedEntityIds, personId, EntityMemberRoles.MEMBERSTATUS_EXCEPT_HAS_REJECTED, EntityMemberRoles.EMPTY,
						eventCollector, options, EntityMemberChangedCallback.NOTHING);

				_entityAdministrationService.deleteCoAdmins(allowedEntityIds, personId, eventCollector, options);
			}
		});

		eventCollector.fireEvents(_eventBus);

		// Every id the caller asked for but may not change becomes an error with a fixed,
		// non-localized text. Unlike joinEntities, this text is not taken from the user's locale.
		return FailedAndSuccessfulActions.<EntityId>builder().addSuccessfullyProcessedObjects(allowedEntityIds)
				.addErrorMessages(Sets.difference(entityIds, allowedEntityIds), "not allowed!").build();
	}

	/**
	 * Same as the full overload, but uses the default change options built from the caller's
	 * context.
	 */
	@Override
	public FailedAndSuccessfulActions<EntityId> leaveEntities(final Set<EntityId> entityIds, final PersonId personId, final AuthorizationCheckContextWithUserId authCtx) {
		return leaveEntities(entityIds, personId, MemberChangeOptions.buildDefaultWith(authCtx), authCtx);
	}

	/**
	 * The permission check comes before any role change. The update does not run inside the
	 * transaction helper, and its events are fired right after the single update call.
	 */
	@Override
	public void removeMembersFromEntity(final EntityId entityId, final ImmutableSet<PersonId> persons, AuthorizationContext authorizationContext) {
		authorizationContext.check(entityId, StaticEntityAction.ENTITY_MANAGE_MEMBER);
		CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
		_entityMemberService.updateMemberRoles(entityId, persons, EntityMemberRoles.MEMBERSTATUS_EXCEPT_HAS_REJECTED, EntityMemberRoles.EMPTY, eventCollector,
				MemberChangeOptions.buildDefaultWith(authorizationContext), null);
		eventCollector.fireEvents(_eventBus);
	}

	/**
	 * The result of leaveEntities is discarded, so an entity the caller may not leave is ignored
	 * without any signal to the caller.
	 */
	@Override
	public void leaveEntity(final EntityId entityId, final PersonId personId, final AuthorizationCheckContextWithUserId authCtx) {
		leaveEntities(ImmutableSet.of(entityId), personId, authCtx);
	}

	/**
	 * An entity counts as joined when it appears among the successes of joinEntities. A join
	 * request that was merely sent also counts, so no exception is thrown in that case.
	 */
	@Override
	public void joinEntity(final EntityId entityId, AuthorizationCheckContextWithUserId authorizationContext) throws PermissionDeniedException {
		final FailedAndSuccessfulActions<EntityId> joinedEntities = joinEntities(ImmutableSet.of(entityId), authorizationContext);
		if (!joinedEntities.getSuccessfullyProcessedObjects().contains(entityId)) {
			throw new PermissionDeniedException();
		}
	}

	/**
	 * The person who joins is always the authenticated user from the context, never someone chosen
	 * by the caller.
	 */
	@Override
	public FailedAndSuccessfulActions<EntityId> joinEntities(ImmutableSet<EntityId> entityIds, final AuthorizationCheckContextWithUserId authorizationContext) {
		final PersonId personId = authorizationContext.getUserId();
		final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
		final MemberChangeOptions options = MemberChangeOptions.buildDefaultWith(authorizationContext);

		// Inverting the result groups the ids by the action they allow, so that each action can be
		// looked up directly; presentInstances later keeps only the present Optionals.
		final ImmutableSetMultimap<StaticEntityAction, Optional<EntityId>> mayByIds = authorizationContext.mayByIds(entityIds, ImmutableSet.of(StaticEntityAction.ENTITY_JOIN, StaticEntityAction.ENTITY_JOIN_REQUEST))
				.inverse();

		final ImmutableSet<EntityId> assignMembership = ImmutableSet.copyOf(Optional.presentInstances(mayByIds.get(StaticEntityAction.ENTITY_JOIN)));
		// An entity that allows both a direct join and a join request goes only into
		// assignMembership, so the person never gets both roles. For example, if JOIN allows {A}
		// and JOIN_REQUEST allows {A, B}, then membership is {A}, the join request goes to {B},
		// and every other requested id is an error.
		final ImmutableSet<EntityId> assignJoinRequest = FluentIterable.from(
				Optional.presentInstances(mayByIds.get(StaticEntityAction.ENTITY_JOIN_REQUEST)))
				.filter(Predicates.not(Predicates.in(assignMembership)))
				.toSet();
		final Set<EntityId> assignError = Sets.difference(entityIds,
				Sets.union(assignMembership,assignJoinRequest));

		_transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(final TransactionStatus status) {
				// Both updates first remove every role in ALL_MEMBER_STATUS, so any earlier member
				// status is replaced by MEMBER or by HAS_SENT_JOINREQUEST.
				_entityMemberService.updateMemberRoles(assignMembership, personId, EntityMemberRoles.ALL_MEMBER_STATUS, ImmutableSet.of(EntityMemberRole.MEMBER), eventCollector, options, EntityMemberChangedCallback.NOTHING);
				_entityMemberService.updateMemberRoles(assignJoinRequest, personId, EntityMemberRoles.ALL_MEMBER_STATUS, ImmutableSet.of(EntityMemberRole.HAS_SENT_JOINREQUEST), eventCollector, options, EntityMemberChangedCallback.NOTHING);
			}
		});

		eventCollector.fireEvents(_eventBus);

		// The no-permission error text is localized to the caller's locale.
		BasicConstants basicConstants = _i18nService.getLocalizedMessages(authorizationContext.getLocale()).basicConstants();

		return FailedAndSuccessfulActions.<EntityId>builder()
				.addErrorMessages(assignError,basicConstants.noPermission())
				.addSuccessfullyProcessedObjects(assignMembership)
				.addSuccessfullyProcessedObjects(assignJoinRequest)
				.build();
	}

	/**
	 * This requires ENTITY_MODIFY and works all-or-nothing: if any given person has no open
	 * HAS_SENT_JOINREQUEST on the entity, an IllegalStateException naming those persons is thrown
	 * before any role changes.
	 */
	@Override
	public void acceptJoinRequests(EntityId entityId, Set<PersonId> personIds, AuthorizationCheckContextWithUserId authCtx) {
		authCtx.check(entityId, StaticEntityAction.ENTITY_MODIFY);
		ImmutableSet<EntityMemberRole> rolesToRemove = ImmutableSet.of(EntityMemberRole.HAS_SENT_JOINREQUEST);
		final ImmutableSetMultimap<PersonId, EntityId> personIdsWithOpenJoinRequests = _entityMemberService
				.getPersonIdsByEntityIdAndMemberRoles(ImmutableSet.of(entityId), rolesToRemove);
		// Only one entity is queried, so the keys of the multimap are exactly the persons with an
		// open request on this entity. For example, personIds {P, Q} with only P requesting gives
		// the difference {Q}, which causes the throw.
		final Sets.SetView<PersonId> difference = Sets.difference(personIds, personIdsWithOpenJoinRequests.keySet());
		if (!difference.isEmpty()) {
			throw new IllegalStateException(MessageFormatter.format(
					"Not all persons in {} have open join requests for entity {}!", difference, entityId).getMessage());
		}
		final ImmutableSet<EntityMemberRole> rolesToAdd = ImmutableSet.of(EntityMemberRole.MEMBER);
		CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
		_entityMemberService.updateMemberRoles(entityId, personIds, rolesToRemove, rolesToAdd, eventCollector,
				MemberChangeOptions.buildDefaultWith(authCtx), EntityMemberChangedCallback.NOTHING);
		eventCollector.fireEvents(_eventBus);
	}

	@Override
	public void acceptJoinRequest(EntityId entityId, PersonId personId, AuthorizationCheckContextWithUserId authCtx) {
		acceptJoinRequests(entityId, ImmutableSet.of(personId), authCtx);
	}

	/**
	 * First runs leaveEntities for the person and discards its result. It then removes
	 * HAS_SENT_JOINREQUEST only on the entities where the caller may manage members. Both steps
	 * share the same actor-only options. Events from the second step go to an immediately firing
	 * collector instead of being gathered.
	 */
	@Override
	public void declineJoinRequest(ImmutableSet<EntityId> entityIds, PersonId personId, AuthorizationCheckContextWithUserId authCtx) {
		final MemberChangeOptions options = MemberChangeOptions.builder().setActor(authCtx).build();
		leaveEntities(entityIds, personId, options, authCtx);
		final ImmutableSet<EntityId> allowedEntityIds = authCtx.filterAllowedIds(entityIds, StaticEntityAction.ENTITY_MANAGE_MEMBER);

		_entityMemberService.updateMemberRoles(allowedEntityIds,
				personId, ImmutableSet.of(EntityMemberRole.HAS_SENT_JOINREQUEST), EntityMemberRoles.EMPTY,
				new ImmediatelyFiringServerEventCollector(_eventBus), options, EntityMemberChangedCallback.NOTHING);
	}

	/**
	 * The user withdraws their own join request, and email notification is turned off for the
	 * change.
	 */
	@Override
	public void withdrawJoinRequest(EntityId entityId, AuthorizationCheckContextWithUserId authCtx) {
		authCtx.check(entityId, StaticEntityAction.ENTITY_REMOVE_JOIN_REQUEST);
		final MemberChangeOptions noMailOptions = MemberChangeOptions.builder().disableEmailNotification().setActor(authCtx).build();

		_entityMemberService.updateMemberRoles(ImmutableSet.of(entityId),
				authCtx.getUserId(), ImmutableSet.of(EntityMemberRole.HAS_SENT_JOINREQUEST), EntityMemberRoles.EMPTY,
				new ImmediatelyFiringServerEventCollector(_eventBus), noMailOptions, EntityMemberChangedCallback.NOTHING);
	}

	/**
	 * Convenience overload that fires the events through an ImmediatelyFiringServerEventCollector
	 * on the bus.
	 */
	@Override
	public void rejectInvitationToEntity(final EntityId entityId, AuthorizationCheckContextWithUserId auth) {
		final ImmediatelyFiringServerEventCollector eventCollector = new ImmediatelyFiringServerEventCollector(_eventBus);
		rejectInvitationToEntity(entityId, eventCollector, auth);
	}

	/**
	 * This passes an empty set of required actions to the permission-checking overload of
	 * updateMemberRoles. By contrast, acceptInvitationInternal requires ENTITY_ACCEPT_INVITE. The
	 * update clears every ALL_MEMBER_STATUS role and then records HAS_REJECTED.
	 */
	@Override
	public void rejectInvitationToEntity(final EntityId entityId, ServerEventCollector eventCollector, AuthorizationCheckContextWithUserId authorizationContext) {
		ImmutableSet<? extends Action> everythingAllowed = ImmutableSet.of();
		_entityMemberService.updateMemberRoles(entityId, everythingAllowed, EntityMemberRoles.ALL_MEMBER_STATUS, ImmutableSet.of(EntityMemberRole.HAS_REJECTED), authorizationContext, eventCollector, MemberChangeOptions.buildDefaultWith(authorizationContext), EntityMemberChangedCallback.NOTHING);
	}

	/**
	 * The visitor maps the role being assigned to the action the caller must be allowed. The
	 * result counts outcomes, not persons. For example, with {P, Q} where P is already shown as a
	 * member, the result is one ALREADY_MEMBER and one MEMBER_ADDED, and only Q is updated.
	 */
	@Override
	public ImmutableMultiset<AddMemberResultKey> managerAssignRoleToPerson(EntityId entityId, Set<PersonId> personIds, EntityMemberRole roleToAssign,
			MemberChangeOptions options, AuthorizationCheckContext authorizationContext) {
		authorizationContext.check(entityId, roleToAssign.accept(AddEntityMemberRoleActionVisitor.INSTANCE));
		// The returned map is keyed by person id and holds every current entry of the entity,
		// whatever its roles.
		ImmutableMap<PersonId, EntityMemberWithPerson> allEntityMembers = _entityMemberService.getEntityMembersMappedByEntityId(entityId);
		ImmutableMultiset.Builder<AddMemberResultKey> result = ImmutableMultiset.builder();
		ImmutableSet.Builder<PersonId> makeMemberBuilder = ImmutableSet.builder();
		for (PersonId personId : personIds) {
			EntityMemberWithPerson memberWithPerson = allEntityMembers.get(personId);
			// A person with no entry, or whose entry is not shown as a member, is counted as
			// MEMBER_ADDED whatever roleToAssign is. Such a person gets that role after all their
			// member status roles are cleared.
			if (memberWithPerson == null || !EntityMemberUtil.isShownAsMember(memberWithPerson)) {
				result.add(AddMemberResultKey.MEMBER_ADDED);
				makeMemberBuilder.add(personId);
			} else {
				result.add(AddMemberResultKey.ALREADY_MEMBER);
				continue;
			}
		}
		CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
		_entityMemberService.updateMemberRoles(entityId, makeMemberBuilder.build(), EntityMemberRoles.ALL_MEMBER_STATUS, ImmutableSet.of(roleToAssign), eventCollector, options,
				EntityMemberChangedCallback.NOTHING);
		eventCollector.fireEvents(_eventBus);

		return result.build();
	}

	/**
	 * There is no permission check here. The caller's options and collector are used, so firing
	 * the events is left to the caller. An empty set skips the service call entirely.
	 */
	@Override
	public void addMembers(EntityId entityId, Set<PersonId> membershipsToAdd, MemberChangeOptions options, ServerEventCollector eventCollector) {
		if (!membershipsToAdd.isEmpty()) {
			_entityMemberService.updateMemberRoles(entityId, membershipsToAdd, EntityMemberRoles.ALL_MEMBER_STATUS, ImmutableSet.of(EntityMemberRole.MEMBER), eventCollector,
					options, EntityMemberChangedCallback.NOTHING);
		}
	}

	/**
	 * Only the MEMBER role is removed; any other roles the persons hold stay in place. An empty
	 * set skips the service call entirely.
	 */
	@Override
	public void removeMembers(EntityId entityId, Set<PersonId> membershipsToRemove, MemberChangeOptions options, ServerEventCollector eventCollector) {
		if (!membershipsToRemove.isEmpty()) {
			_entityMemberService.updateMemberRoles(entityId, membershipsToRemove, ImmutableSet.of(EntityMemberRole.MEMBER), EntityMemberRoles.EMPTY, eventCollector, options, EntityMemberChangedCallback.NOTHING);
		}
	}

	@Override
	public void addUnallowedUsersToMemberList(EntityId entityId, Set<PersonId> persons, AuthorizationContext authCtx) {
		// Without permission to manage members the membership list can't be updated,
		// so we can early out.
		if (!authCtx.may(entityId, StaticEntityAction.ENTITY_MANAGE_MEMBER)) {
			LOGGER.warn("user {} is not allowed to add members to entity {}.", authCtx.getUserId(), entityId);
			return;
		}

		// Those are the people who are not allowed to see the entity details
		ImmutableSet<PersonId> membersToAdd = authCtx.getPersonIndependentAuthorizationContext()
				.groupByAllowed(entityId, StaticEntityAction.ENTITY_READ_DETAILS, persons).get(Boolean.FALSE);
		// Only people who may not read the entity details are added. The check uses the
		// person-independent context so that each person is judged on their own, not through the
		// caller. The options turn off email, the workstream message, the co-admin step for the
		// old admin, and subscription updates.
		if (!membersToAdd.isEmpty()) {
			LOGGER.info("adding users {} as members to recommended entity {}: ",
					membersToAdd.toString(),
					entityId.asString());
			MemberChangeOptions options = MemberChangeOptions.builder().disableEmailNotification().setEntityNewMembershipWorkstreamMessage(false).setMakeOldAdminCoAdmin(false).setUpdateSubscriptions(false).build();
			moveToMemberList(entityId, membersToAdd, options, authCtx);
		}
	}

	@Override
	public void moveToMemberList(final EntityId entityId, Set<PersonId> personIds, final MemberChangeOptions options, AuthorizationCheckContextWithUserId authorizationContext) {
		// Only selected persons who already have an entry for the entity end up in currentMembers,
		// so the admin and co-admin checks below look only at those.
		authorizationContext.check(entityId, StaticEntityAction.ENTITY_MANAGE_MEMBER);

		Map<PersonId, EntityMemberWithPerson> currentMembers = Maps.filterKeys(_entityMemberService.getEntityMembersMappedByEntityId(entityId),
				Predicates.in(personIds));
		ImmutableSet<PersonId> admins = ImmutableSet.copyOf(
				Maps.filterValues(currentMembers, new NullIsFalsePredicate<EntityMember>() {
					@Override
					protected boolean applySafe(EntityMember input) {
						return EntityMemberRoles.isAdmin(input.getRoles());
					}
				}).keySet());

		// if the current admin is part of the selected personIds
		// do not update his roles during moving them to the member list
		// => they will become member AND administrator
		final boolean currentUserIsAdmin = admins.contains(authorizationContext.getUserId());
		// When the current user is excluded, this is a live view of personIds without that user.
		final Set<PersonId> personsToUpdate;
		if (currentUserIsAdmin) {
			personsToUpdate = Sets.difference(personIds, ImmutableSet.of(authorizationContext.getUserId()));
		} else {
			personsToUpdate = personIds;
		}

		// only allow making entity admins to an admin
		if (!admins.isEmpty()) {
			authorizationContext.check(entityId, StaticEntityAction.ENTITY_MAKE_ADMIN);
		}

		// Moving even one selected co-admin requires ENTITY_MAKE_COADMIN, just as moving an admin
		// requires ENTITY_MAKE_ADMIN.
		if (FluentIterable.from(currentMembers.values()).firstMatch(new NullIsFalsePredicate<EntityMember>() {
			@Override
			protected boolean applySafe(EntityMember input) {
				return EntityMemberRoles.isCoAdmin(input.getRoles());
			}
		}).isPresent()) {
			authorizationContext.check(entityId, StaticEntityAction.ENTITY_MAKE_COADMIN);
		}

		CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
		// The update removes all member status roles and all admin and co-admin roles, then adds
		// MEMBER. For example, if admin A and person B are selected by caller C, who is not
		// selected, C needs ENTITY_MAKE_ADMIN, A and B become plain members, and C is then granted
		// admin.
		_entityMemberService.updateMemberRoles(entityId, personsToUpdate, Sets.union(EntityMemberRoles.ALL_MEMBER_STATUS, EntityMemberRoles.ADMIN_OR_COADMIN), ImmutableSet.of(EntityMemberRole.MEMBER), eventCollector, options,
				EntityMemberChangedCallback.NOTHING);

		// admins were moved to the member list, so the current user is made admin
		if (!admins.isEmpty() && !currentUserIsAdmin) {
			// The grant uses default options built from the context, not the options passed in.
			// The collected events are fired only after this grant.
			_entityAdministrationService.grantMemberToAdmin(entityId, authorizationContext.getUserId(),
					MemberChangeOptions.buildDefaultWith(authorizationContext));
		}

		eventCollector.fireEvents(_eventBus);
	}

	@Override
	public void acceptInvitation(EntityId entityId, AuthorizationCheckContextWithUserId authorizationContext) {
		// A false result from the internal step becomes a PermissionDeniedException with a
		// localized no-permission message.
		if (!acceptInvitationInternal(entityId, authorizationContext)) {
			throw new PermissionDeniedException(_i18nService.createProxy(BasicConstants.class, authorizationContext.getLocale()).noPermission());
		}
	}

	private boolean acceptInvitationInternal(EntityId entity, AuthorizationCheckContextWithUserId authorizationContext) {
		CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
		final Set<? extends Action> permissionsNeeded = ImmutableSet.of(StaticEntityAction.ENTITY_ACCEPT_INVITE);
		// The service checks ENTITY_ACCEPT_INVITE and reports success as a boolean. Removing both
		// HAS_INVITATION and HAS_REJECTED means that an invitation that was rejected before can
		// still be accepted and turned into MEMBER.
		boolean result = _entityMemberService.updateMemberRoles(entity, permissionsNeeded, ImmutableSet.of(EntityMemberRole.HAS_INVITATION, EntityMemberRole.HAS_REJECTED), ImmutableSet.of(EntityMemberRole.MEMBER), authorizationContext, eventCollector,
				MemberChangeOptions.buildDefaultWith(authorizationContext), EntityMemberChangedCallback.NOTHING);
		// The events are fired whether or not the update succeeded.
		eventCollector.fireEvents(_eventBus);
		return result;
	}

	/**
	 * Pure delegation to the read service, with no authorization check here.
	 */
	@Override
	public ImmutableSetMultimap<EntityId, PersonId> getEntityMembersByEntityTypesAndEntityIdsAndRoles(Set<EntityType> entityTypes, Set<EntityId> entityIds, Set<EntityMemberRole> roles) {
		return _entityMemberReadDataService.getEntityMembersByEntityTypesAndEntityIdsAndRoles(entityTypes, entityIds, roles);
	}

}
