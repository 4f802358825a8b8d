/*
 * Turns a member's answer to an event (attend, maybe, not attending, waiting list, leave, reject
 * invitation) and a manager's bulk changes into member role updates. Each update removes every
 * other event-status role besides the one assigned. Each public path gathers server events in a
 * collector and fires them on the bus only after the member service has returned. The class passes
 * itself to every updateMemberRoles call, and its onMemberRolesChanged keeps the waitlist store in
 * step and queues waitinglist and participant-count events. The two Subscribe handlers react to
 * fewer participants or a raised limit by promoting waitlisted people to attending while slots
 * remain and registration is open.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.business.EntityEventWorkflowService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EventWaitlistService;
import de.braretix.onx.container.business.events.EntityMemberMovedToWaitinglistEvent;
import de.braretix.onx.container.business.events.EntityMemberRemovedFromWaitinglistEvent;
import de.braretix.onx.container.business.events.EntityParticipantCountDecreasedEvent;
import de.braretix.onx.container.business.events.EntityParticipantLimitIncreasedEvent;
import de.braretix.onx.container.shared.model.AddMemberResultKey;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class EntityEventWorkflowServiceImpl implements ServerEventHandler, EntityEventWorkflowService
{

	/**
	 * Decides whether an entity from a preloaded map still accepts registrations, so the waitlist
	 * fill-up loop needs no extra lookups per entity.
	 */
	private static final class EntityClosingDateInFuturePredicate implements Predicate<EntityId>
	{
		/**
		 * The map passed in by the caller; it is read, never changed here.
		 */
		private final Map<EntityId, DBEntity> _entities;

		public EntityClosingDateInFuturePredicate(final @Nonnull Map<EntityId, DBEntity> entities)
		{
			super();
			_entities = entities;
		}

		@Override
		public boolean apply(final EntityId input)
		{
			// A null id or an id missing from the map counts as closed, so such entities are
			// skipped rather than filled.
			if (input == null)
			{
				return false;
			}
			final DBEntity entity = _entities.get(input);
			if (entity == null)
			{
				return false;
			}
			// no closing date means registration stays open
			final DateWithoutTimezone closingDate = entity.getClosingDate();
			// The closing date must be strictly later than a freshly built DateWithoutTimezone; an
			// equal date gives compareTo 0 and counts as closed.
			return closingDate == null || closingDate.compareTo(new DateWithoutTimezone()) > 0;
		}
	}

	private final EntityMemberService _memberService;

	private final JCEventBus _eventBus;

	private final EventWaitlistService _waitlistService;

	private final EntityService _entityService;

	private final EntityAdministrationWorkflowService _entityAdministrationService;

	@Autowired
	public EntityEventWorkflowServiceImpl(final EntityMemberService memberService, final JCEventBus eventBus,
			final EventWaitlistService waitlistService, final EntityService entityService, final EntityAdministrationWorkflowService entityAdministrationService)
	{
		super();
		_memberService = memberService;
		_eventBus = eventBus;
		_waitlistService = waitlistService;
		_entityService = entityService;
		_entityAdministrationService = entityAdministrationService;
	}

	/**
	 * Convenience form for single-user actions: it owns a fresh collector and fires the collected
	 * events once the role update has returned, then passes the update's boolean on.
	 */
	private boolean setEventStatus(final EntityId entityId, final Set<? extends Action> actions,
			final Set<EntityMemberRole> assignTo, final AuthorizationCheckContextWithUserId authorizationContext)
	{
		final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
		final boolean result = setEventStatus(entityId, actions, assignTo, eventCollector, authorizationContext);
		eventCollector.fireEvents(_eventBus);
		return result;
	}

	private boolean setEventStatus(final EntityId entityId, final Set<? extends Action> actions,
			final Set<EntityMemberRole> assignTo, final ServerEventCollector eventCollector,
			final AuthorizationCheckContextWithUserId authorizationContext)
	{
		// drop all other event states and assign the requested one
		final ImmutableSet<EntityMemberRole> removeRoles = EntityMemberRoles.removeRoles(EntityMemberRoles.ALL_EVENT_STATUS,
				assignTo);
		// The requested actions travel with the authorization context into the member service.
		// This class is handed over as the change handler, so onMemberRolesChanged runs for the
		// affected member.
		return _memberService.updateMemberRoles(entityId, actions, removeRoles, assignTo, authorizationContext,
				eventCollector, MemberChangeOptions.buildDefaultWith(authorizationContext), this);
	}

	@Override
	public void attendEvent(final EntityId entityId, final AuthorizationCheckContextWithUserId authorizationContext)
	{
		final DBEntity entity = _entityService.getById(entityId);
		if (entity == null)
		{
			return;
		}
		// A result of 0 means the event is full. Any other value, including a negative one, lets
		// the member attend directly.
		final int freeSlots = _waitlistService.getFreeEntityParticipantSlots(entity);
		// no closing date means registration stays open
		final DateWithoutTimezone closingDate = entity.getClosingDate();
		final boolean closingDateInFuture = closingDate == null || closingDate.compareTo(new DateWithoutTimezone()) > 0;
		// Example: freeSlots 3 with a closing date already past still lands on the waiting list,
		// and freeSlots 0 with no closing date does too.
		if (freeSlots == 0 || !closingDateInFuture)
		{
			// no slots available or registration closed
			enlistOnEventWaitinglist(entityId, authorizationContext);
		}
		else
		{
			setEventStatus(entityId, ImmutableSet.of(StaticEntityAction.EVENT_ATTEND),
					ImmutableSet.of(EntityMemberRole.EVENT_IS_ATTENDING), authorizationContext);
		}
	}

	@Override
	public void maybeAttendEvent(final EntityId entityId, final AuthorizationCheckContextWithUserId authorizationContext)
	{
		// Any one of the three attend-related actions is accepted for the maybe status.
		setEventStatus(entityId, ImmutableSet.of(StaticEntityAction.EVENT_ATTEND, StaticEntityAction.EVENT_DONT_ATTEND,
				StaticEntityAction.EVENT_MAYBE_ATTEND), ImmutableSet.of(EntityMemberRole.EVENT_IS_MAYBE_ATTENDING),
				authorizationContext);
	}

	@Override
	public void dontAttendEvent(final EntityId entityId, final AuthorizationCheckContextWithUserId authorizationContext)
	{
		setEventStatus(entityId, ImmutableSet.of(StaticEntityAction.EVENT_DONT_ATTEND),
				ImmutableSet.of(EntityMemberRole.EVENT_IS_NOT_ATTENDING), authorizationContext);
	}

	@Override
	public void enlistOnEventWaitinglist(final EntityId entityId,
			final AuthorizationCheckContextWithUserId authorizationContext)
	{
		// The waiting list is guarded by the same EVENT_ATTEND action as attending, so anyone
		// allowed to attend may enlist.
		setEventStatus(entityId, ImmutableSet.of(StaticEntityAction.EVENT_ATTEND),
				ImmutableSet.of(EntityMemberRole.EVENT_IS_ON_WAITINGLIST), authorizationContext);
	}

	@Override
	public void leaveEvent(final EntityId entityId, final AuthorizationCheckContextWithUserId authorizationContext)
	{
		// Assigning the empty role set removes every event-status role. The co-admin rights of the
		// leaving user are removed only after the role events have fired.
		setEventStatus(entityId, ImmutableSet.of(StaticEntityAction.ENTITY_LEAVE), EntityMemberRoles.EMPTY,
				authorizationContext);
		_entityAdministrationService.deleteCoAdmins(ImmutableSet.of(entityId), authorizationContext.getUserId());
	}

	@Override
	public void rejectInvitationToEvent(final EntityId entityId,
			final AuthorizationCheckContextWithUserId authorizationContext)
	{
		// Wrapper that owns its collector; the overload below lets a caller batch these events
		// with its own.
		final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
		rejectInvitationToEvent(entityId, eventCollector, authorizationContext);
		eventCollector.fireEvents(_eventBus);
	}

	@Override
	public void rejectInvitationToEvent(final EntityId entityId, final ServerEventCollector eventCollector,
			final AuthorizationCheckContextWithUserId authorizationContext)
	{
		// No action set is passed for rejecting an invitation.
		setEventStatus(entityId, ImmutableSet.<Action> of(), ImmutableSet
				.of(EntityMemberRole.EVENT_HAS_REJECTED_INVITATION), eventCollector, authorizationContext);
	}

	@Override
	public void managerMovePersonsToList(final EntityId entityId,
			final ImmutableSet<PersonId> personIds, final EntityMemberRole statusToAssign,
			final AuthorizationCheckContextWithUserId authorizationContext)
	{
		// The status is applied as given; unlike managerAssignRoleToPerson, it is not checked
		// against the event-status roles here.
		final ImmutableSet<EntityMemberRole> assignTo = ImmutableSet.of(statusToAssign);
		final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
		// The manage-member permission is checked before any role changes.
		authorizationContext.check(entityId, StaticEntityAction.ENTITY_MANAGE_MEMBER);
		_memberService.updateMemberRoles(entityId, personIds,
				EntityMemberRoles.removeRoles(EntityMemberRoles.ALL_EVENT_STATUS, assignTo), assignTo, eventCollector,
				MemberChangeOptions.buildDefaultWith(authorizationContext), this);
		eventCollector.fireEvents(_eventBus);
	}

	@Override
	public void managerRemoveMovePersonsFromEvent(final EntityId entityId,
			final Set<PersonId> personsToModify, final AuthorizationCheckContextWithUserId authorizationContext)
	{
		final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
		authorizationContext.check(entityId, StaticEntityAction.ENTITY_MANAGE_MEMBER);
		// Removes all event-status roles and assigns none, leaving the persons with no event
		// status.
		_memberService.updateMemberRoles(entityId, personsToModify, EntityMemberRoles.ALL_EVENT_STATUS, ImmutableSet
				.<EntityMemberRole> of(), eventCollector, MemberChangeOptions.buildDefaultWith(authorizationContext), this);
		eventCollector.fireEvents(_eventBus);
	}

	/**
	 * Only changes in waitlist membership and the loss of attendance lead to events. Role changes
	 * outside these two cases queue nothing.
	 */
	@Override
	public void onMemberRolesChanged(final EntityId entityId, final PersonId personId, final ImmutableSet<EntityMemberRole> newRoles,
			final ImmutableSet<EntityMemberRole> oldRoles, final MemberChangeOptions options, final ServerEventCollector eventCollector)
	{
		// waitinglist handling
		final boolean isOnWaitinglist = EntityMemberRoles.isOnWaitinglist(newRoles);
		final boolean wasOnWaitinglist = EntityMemberRoles.isOnWaitinglist(oldRoles);
		// Equal flags before and after mean no waitlist transition, so the waitlist store and
		// events are left alone.
		if (isOnWaitinglist != wasOnWaitinglist)
		{
			if (!isOnWaitinglist)
			{
				// the person left the waitinglist
				_waitlistService.removeFromWaitlist(ImmutableSet.of(entityId), personId);

				// The event carries the new roles so listeners can tell, for example, promotion to
				// attending from leaving altogether.
				eventCollector.add(new EntityMemberRemovedFromWaitinglistEvent(entityId, personId, newRoles));
			}
			else
			{
				_waitlistService.addToWaitlist(ImmutableSet.of(entityId), personId);
				// fire moved to waitinglist event
				eventCollector.add(new EntityMemberMovedToWaitinglistEvent(entityId, personId));
			}
		}
		// event participant count change handling
		final boolean isEventAttendee = EntityMemberRoles.isAttendingEvent(newRoles);
		final boolean wasEventAttendee = EntityMemberRoles.isAttendingEvent(oldRoles);
		// Only losing attendance queues a decrease; gaining attendance queues nothing. A promotion
		// from the waitlist therefore does not start another fill-up round.
		if (wasEventAttendee && !isEventAttendee)
		{
			// we have to count down
			eventCollector.add(new EntityParticipantCountDecreasedEvent(ImmutableSet.of(entityId)));
		}
	}

	@Subscribe
	public void onEntityParticipantCountDecreased(final EntityParticipantCountDecreasedEvent e)
	{
		// slots may have become free, move people from the waitinglist up
		fillUpParticipantsFromWaitlist(e.getEntities());
	}

	@Subscribe
	public void onEntityParticipantLimitIncreased(final EntityParticipantLimitIncreasedEvent e)
	{
		// more slots may be available now, fill them up
		fillUpParticipantsFromWaitlist(ImmutableSet.of(e.getEntityId()));
	}

	/**
	 * Loads the entities, their free slots and the waitlisted persons, then promotes persons per
	 * entity up to its free-slot count. It skips entities whose registration is closed.
	 */
	private void fillUpParticipantsFromWaitlist(final ImmutableSet<EntityId> entityIds)
	{
		final Map<EntityId, DBEntity> entities = _entityService.getByIds(entityIds);
		final ImmutableMap<EntityId, Integer> freeSlots = _waitlistService.getFreeEntityParticipantSlots(entities);
		final ImmutableSetMultimap<EntityId, PersonId> participantsToAttend = _waitlistService
				.getParticipantsFromWaitlist(ImmutableSet.copyOf(freeSlots.keySet()));
		if (participantsToAttend.isEmpty())
		{
			return;
		}
		final EntityClosingDateInFuturePredicate isClosingDateInFuture = new EntityClosingDateInFuturePredicate(entities);
		for (final EntityId entityId : participantsToAttend.keySet())
		{
			final int limit;
			if (!isClosingDateInFuture.apply(entityId))
			{
				// don't do anything for closed entities
				continue;
			}
			// An entity with no free-slot entry gets -1, which the branch below treats as
			// unlimited.
			limit = Numbers.intValue(freeSlots.get(entityId), -1);
			// place participants on the entity
			final ImmutableSet<PersonId> participants;
			// Example: a limit of 2 and five waitlisted persons promotes the first two in the
			// multimap's iteration order. A limit of -1 promotes all five, and 0 promotes none.
			if (limit == 0)
			{
				continue;
			}
			else if (limit < 0)
			{
				// infinite slots
				participants = participantsToAttend.get(entityId);
			}
			else
			{
				// only some slots available
				participants = ImmutableSet.copyOf(Iterables.limit(participantsToAttend.get(entityId), limit));
			}
			if (participants != null)
			{
				// Each entity gets its own collector, so its events fire before the next entity is
				// processed.
				final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();

				_memberService.updateMemberRoles(entityId, participants,
						ImmutableSet.of(EntityMemberRole.EVENT_IS_ON_WAITINGLIST),
						ImmutableSet.of(EntityMemberRole.EVENT_IS_ATTENDING), eventCollector,
						MemberChangeOptions.buildDefault(), this);
				eventCollector.fireEvents(_eventBus);
			}
		}
	}

	/**
	 * Puts persons into an event-status role, skipping those already counted as members. It
	 * returns one result key per input person.
	 */
	@Override
	public ImmutableMultiset<AddMemberResultKey> managerAssignRoleToPerson(final EntityId entityId,
			final Set<PersonId> personIds, final EntityMemberRole roleToAssign,
			final AuthorizationCheckContextWithUserId authorizationContext)
	{
		// Only event-status roles are allowed; any other role throws before the permission check.
		if (!EntityMemberRoles.ALL_EVENT_STATUS.contains(roleToAssign))
		{
			throw new IllegalArgumentException("role to assing is not an event role");
		}
		authorizationContext.check(entityId, StaticEntityAction.ENTITY_MANAGE_MEMBER);
		final ImmutableMap<PersonId, EntityMemberWithPerson> allEntityMembers = _memberService
				.getEntityMembersMappedByEntityId(entityId);
		final ImmutableMultiset.Builder<AddMemberResultKey> result = ImmutableMultiset.builder();
		final ImmutableSet.Builder<PersonId> makeMemberBuilder = ImmutableSet.builder();
		for (final PersonId personId : personIds)
		{
			final EntityMemberWithPerson memberWithPerson = allEntityMembers.get(personId);
			// Example: for three persons of whom one is already a member, the result holds
			// ALREADY_MEMBER once and MEMBER_ADDED twice, and only the two are updated.
			if (memberWithPerson != null && EntityMemberUtil.isMember(memberWithPerson))
			{
				result.add(AddMemberResultKey.ALREADY_MEMBER);
			}
			else
			{
				result.add(AddMemberResultKey.MEMBER_ADDED);
				makeMemberBuilder.add(personId);
			}
		}
		final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
		// The update is called even when no person needs adding, with an empty person set.
		_memberService.updateMemberRoles(entityId, makeMemberBuilder.build(), EntityMemberRoles.ALL_EVENT_STATUS,
				ImmutableSet.of(roleToAssign), eventCollector, MemberChangeOptions.buildDefaultWith(authorizationContext), this);
		eventCollector.fireEvents(_eventBus);
		return result.build();
	}
}
