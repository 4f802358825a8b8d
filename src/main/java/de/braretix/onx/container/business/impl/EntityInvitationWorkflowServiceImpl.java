/*
 * Handles internal invitations to entities: rejecting an invitation, listing a user's pending
 * invitations, and inviting a set of persons. Rejecting and inviting both branch on the member
 * workflow that the config service gives for the entity's type. Rejection is passed to the event
 * or member workflow service. Inviting first sorts invitees by their current roles, then writes
 * role changes, invitation records and a notification event in one transaction. Events from both
 * paths are gathered in a collecting collector and fired on the event bus only after the internal
 * work returns. Both listing methods keep an invitation only if the user also holds a membership
 * with an invitation role on that entity.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityEventWorkflowService;
import de.braretix.onx.container.business.EntityInvitationWorkflowService;
import de.braretix.onx.container.business.EntityMemberChangedCallback;
import de.braretix.onx.container.business.EntityMemberInvitationReadDataService;
import de.braretix.onx.container.business.EntityMemberInvitationWriteDataService;
import de.braretix.onx.container.business.EntityMemberReadDataService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityMemberWorkflowService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.events.NewEntityMembershipInternalInvitationsEvent;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInvitationBadge;
import de.braretix.onx.container.shared.model.EntityMemberInternalInvitation;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.InvitationResultKey;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.util.server.SecureRandomUtil;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service
@ParametersAreNonnullByDefault
public class EntityInvitationWorkflowServiceImpl implements EntityInvitationWorkflowService {
    private static final Logger LOG = LoggerFactory.getLogger(EntityInvitationWorkflowServiceImpl.class);

    private final EntityService _entityService;
    private final TransactionHelper _transactionHelper;
    private final ProfileTeaserService _profileTeaserService;
    private final JCEventBus _eventBus;
    private final EntityConfigService _entityConfig;
    private final EntityMemberReadDataService _entityMemberReadDataService;
    private final EntityMemberInvitationReadDataService _entityMemberInvitationReadDataService;
    private final EntityMemberInvitationWriteDataService _entityMemberInvitationWriteDataService;
    private final EntityMemberService _entityMemberService;
    private final EntityMemberWorkflowService _memberWorkflowService;
    private final EntityEventWorkflowService _eventWorkflowService;

    @Autowired
    public EntityInvitationWorkflowServiceImpl(final EntityService entityService,
            final TransactionHelper transactionHelper,
            final ProfileTeaserService profileTeaserService,
            final JCEventBus eventBus,
            final EntityConfigService entityConfig,
            final EntityMemberReadDataService entityMemberReadDataService,
            final EntityMemberInvitationReadDataService entityMemberInvitationReadDataService,
            final EntityMemberInvitationWriteDataService entityMemberInvitationWriteDataService,
            final EntityMemberService entityMemberService,
            final EntityMemberWorkflowService memberWorkflowService,
            final EntityEventWorkflowService eventWorkflowService) {
        _entityService = entityService;
        _transactionHelper = transactionHelper;
        _profileTeaserService = profileTeaserService;
        _eventBus = eventBus;
        _entityConfig = entityConfig;
        _entityMemberReadDataService = entityMemberReadDataService;
        _entityMemberInvitationReadDataService = entityMemberInvitationReadDataService;
        _entityMemberInvitationWriteDataService = entityMemberInvitationWriteDataService;
        _entityMemberService = entityMemberService;
        _memberWorkflowService = memberWorkflowService;
        _eventWorkflowService = eventWorkflowService;
    }

    /**
     * The invitee is always the caller from authCtx, so users can only reject their own
     * invitations; events queued by the workflow services are fired once, after
     * rejectInvitationInternal has returned.
     */
    @Override
    public void rejectInvitation(final EntityId entityId, final AuthorizationCheckContextWithUserId authCtx) {
        PersonId inviteeId = authCtx.getUserId();
        CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
        rejectInvitationInternal(entityId, inviteeId, eventCollector, authCtx);
        eventCollector.fireEvents(_eventBus);
    }

    /**
     * Returns without doing anything when the person has no membership on the entity or holds no
     * invitation role, so a repeated reject or a reject with no invitation is a no-op; the
     * delegates receive the entity id and authCtx, not inviteeId.
     */
    private void rejectInvitationInternal(final EntityId entityId, final PersonId inviteeId,
            ServerEventCollector eventCollector, AuthorizationCheckContextWithUserId authCtx) {
        EntityMemberWithEntityType entityMember = _entityMemberService
                .getMemberByPersonIdAndEntityId(inviteeId, entityId);
        if (entityMember == null) {
            return;
        }

        if (!EntityMemberRoles.hasInvitation(entityMember.getRoles())) {
            return;
        }

        EntityMemberWorkflow workflow = _entityConfig.getEntityMemberWorkflow(
                entityMember.getEntityType());
        // Only the EVENT workflow goes to the event service; MEMBER and any other workflow value
        // use the member workflow service.
        if (workflow == EntityMemberWorkflow.EVENT) {
            _eventWorkflowService.rejectInvitationToEvent(entityId, eventCollector, authCtx);
        } else {
            _memberWorkflowService.rejectInvitationToEntity(entityId, eventCollector, authCtx);
        }

    }

    /**
     * Reads invitation records for every configured entity type and all of the user's memberships,
     * then keeps only entities that appear in both: records for entities A and B with an
     * invitation role only on B's membership yield a map containing just B.
     */
    @Override
    public ImmutableMap<EntityId, EntityMemberInternalInvitation> getInvitationsForUser(
            final AuthorizationCheckContextWithUserId authCtx) {
        final PersonId currentUserId = authCtx.getUserId();
        ImmutableList<EntityMemberInternalInvitation> invitations = _entityMemberInvitationReadDataService
                .getInvitationsForUser(currentUserId, _entityConfig.getOrderedEntityTypes());
        ImmutableList<EntityMemberWithEntityType> currentMembers = _entityMemberReadDataService
                .getEntityMembersByPersonId(currentUserId);
        ImmutableSet<EntityId> invitedTo = ImmutableSet.copyOf(
                Sets.intersection(
                        ImmutableSet.copyOf(Iterables.transform(invitations,
                                EntityMemberInternalInvitation.GET_ENTITY_ID)),
                        EntityMemberUtil.transformToEntityIdSet(
                                EntityMemberUtil.filterByRoles(currentMembers,
                                        EntityMemberRoles.HAS_INVITATION))));
        // The null check guards against null elements in the read result; invitations whose entity
        // lacks an invitation-role membership are dropped here.
        final Iterable<EntityMemberInternalInvitation> filter = Iterables.filter(invitations,
                invitation -> invitation != null && invitedTo.contains(invitation.getEntityId()));
        // Maps.uniqueIndex throws IllegalArgumentException if two remaining invitations share an
        // entity id, so at most one record per entity per user is expected.
        return Maps.uniqueIndex(filter,
                        EntityMemberInternalInvitation.GET_ENTITY_ID);
    }

    /**
     * Gives each address its own independent SecureRandomUtil.randomHex value; copying into an
     * ImmutableMap fixes the values, because Maps.asMap is a live view that would compute a fresh
     * random value on every lookup. An empty set yields an empty map.
     */
    @Nonnull
    private ImmutableMap<String, String> createNewHashes(final Set<String> nonExistingMails) {
        return ImmutableMap.copyOf(Maps.asMap(nonExistingMails, new NullPermeableFunction<String, String>() {
            @Override
            protected String applySafe(final String input) {
                return SecureRandomUtil.randomHex();
            }
        }));
    }

    /**
     * Counts each invitee into one outcome, and the multiset holds one copy per person: under
     * MEMBER, inviting one join requester, one existing member and one unknown person gives
     * GRANT_TO_MEMBER x1, ALREADY_INVITED_INTERNAL x1 and INVITED_INTERNAL x1. getByIdNotNull is
     * used for the entity lookup, so the entity is required to exist.
     */
    @Override
    public ImmutableMultiset<InvitationResultKey> invitePersons(final AuthorizationCheckContextWithUserId authCtx,
            final Set<PersonId> invitedPersonIds, final EntityId entityId, final String inviteMessage,
            final Set<? extends ComponentType> selectedComponentTypes) {
        DBEntity entity = _entityService.getByIdNotNull(entityId);
        EntityMemberWorkflow workflow = _entityConfig.getEntityMemberWorkflow(entity.getType());
        Map<PersonId, EntityMemberWithPerson> currentMembers = _entityMemberService
                .getEntityMembersMappedByEntityId(entityId);

        ImmutableSet.Builder<PersonId> invitable = ImmutableSet.builder();
        ImmutableSet.Builder<PersonId> alreadyInvited = ImmutableSet.builder();
        ImmutableSet.Builder<PersonId> sendJoinRequest = ImmutableSet.builder();

        for (PersonId inviteeId : invitedPersonIds) {
            EntityMemberWithPerson member = currentMembers.get(inviteeId);
            // A person with no membership row gets the empty role set, which puts them in the
            // invitable bucket under both workflows.
            ImmutableSet<EntityMemberRole> roles = member != null ? member.getRoles() : EntityMemberRoles.EMPTY;

            switch (workflow) {
                case EVENT:
                    collectEventInvitationStatus(inviteeId, roles, invitable, alreadyInvited);
                    break;
                case MEMBER:
                    collectMemberInvitationStatus(inviteeId, roles, invitable, alreadyInvited, sendJoinRequest);
                    break;
                // Under any other workflow an invitee lands in no bucket, so they are neither
                // counted nor changed, and the result stays empty.
                default:
            }
        }

        final ImmutableSet<PersonId> invitablePersons = invitable.build();
        final ImmutableSet<PersonId> skipPersons = alreadyInvited.build();
        final ImmutableSet<PersonId> newMemberPersons = sendJoinRequest.build();

        ImmutableMultiset.Builder<InvitationResultKey> result = ImmutableMultiset.builder();
        result.addCopies(InvitationResultKey.ALREADY_INVITED_INTERNAL, skipPersons.size());
        result.addCopies(InvitationResultKey.GRANT_TO_MEMBER, newMemberPersons.size());

        // Events are collected inside the transaction callback and only fired after
        // invitePersonsInternal returns; if it throws, nothing is fired and no result is returned.
        CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
        invitePersonsInternal(workflow,
                entity.getId(),
                newMemberPersons,
                invitablePersons,
                authCtx.getUserId(),
                inviteMessage,
                eventCollector);
        eventCollector.fireEvents(_eventBus);

        result.addCopies(InvitationResultKey.INVITED_INTERNAL, invitablePersons.size());

        return result.build();
    }

    /**
     * Order matters: the join-request check comes first, so a person who asked to join is granted
     * membership instead of being invited, even if they also hold member roles. Existing member
     * status or member rights count as already invited; everyone else is invitable.
     */
    private void collectMemberInvitationStatus(PersonId inviteeId, ImmutableSet<EntityMemberRole> roles,
            ImmutableSet.Builder<PersonId> invitable, ImmutableSet.Builder<PersonId> alreadyInvited,
            ImmutableSet.Builder<PersonId> sendJoinRequest) {
        if (EntityMemberRoles.hasSentJoinRequest(roles)) {
            sendJoinRequest.add(inviteeId);
        } else if (EntityMemberRoles.hasAnyRoleOf(roles, EntityMemberRoles.ALL_MEMBER_STATUS)
                || EntityMemberRoles.hasAnyRoleOf(roles, EntityMemberRoles.HAS_MEMBER_RIGHTS)) {
            alreadyInvited.add(inviteeId);
        } else {
            invitable.add(inviteeId);
        }
    }

    /**
     * Any event status role, not only an invitation, counts as already invited, so people who
     * already answered an event invitation are not invited again.
     */
    private void collectEventInvitationStatus(PersonId inviteeId, ImmutableSet<EntityMemberRole> roles,
            ImmutableSet.Builder<PersonId> invitable, ImmutableSet.Builder<PersonId> alreadyInvited) {
        if (!EntityMemberRoles.hasAnyRoleOf(roles, EntityMemberRoles.ALL_EVENT_STATUS)) {
            invitable.add(inviteeId);
        } else {
            alreadyInvited.add(inviteeId);
        }
    }

    /**
     * Runs every write in one transaction through TransactionHelper: role updates, one invitation
     * record per invitee, and the queued invitation event. Join requesters get a role update that
     * names HAS_SENT_JOINREQUEST and MEMBER; invitees get one with an empty first role set and
     * HAS_INVITATION or EVENT_IS_INVITED, depending on the workflow.
     */
    private void invitePersonsInternal(final EntityMemberWorkflow workflow,
            final EntityId entityId, final Set<PersonId> makeMemberPersonIds, final Set<PersonId> invitePersonIds,
            final PersonId inviterId, final String invitationMessage,
            final ServerEventCollector eventCollector) {
        this._transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(final TransactionStatus status) {
                switch (workflow) {
                    case EVENT:
                        // Under EVENT, makeMemberPersonIds is not used and is always empty,
                        // because collectEventInvitationStatus never fills the join-request
                        // bucket.
                        _entityMemberService.updateMemberRoles(entityId,
                                invitePersonIds,
                                EntityMemberRoles.EMPTY,
                                ImmutableSet.of(EntityMemberRole.EVENT_IS_INVITED),
                                eventCollector,
                                MemberChangeOptions.buildDefaultWith(inviterId),
                                EntityMemberChangedCallback.NOTHING);
                        break;
                    case MEMBER:
                        _entityMemberService.updateMemberRoles(entityId,
                                makeMemberPersonIds,
                                ImmutableSet.of(EntityMemberRole.HAS_SENT_JOINREQUEST),
                                ImmutableSet.of(EntityMemberRole.MEMBER),
                                eventCollector,
                                MemberChangeOptions.buildDefaultWith(inviterId),
                                EntityMemberChangedCallback.NOTHING);
                        _entityMemberService.updateMemberRoles(entityId,
                                invitePersonIds,
                                EntityMemberRoles.EMPTY,
                                ImmutableSet.of(EntityMemberRole.HAS_INVITATION),
                                eventCollector,
                                MemberChangeOptions.buildDefaultWith(inviterId),
                                EntityMemberChangedCallback.NOTHING);
                        break;
                    default:
                }

                // Records are written only for invited persons, under both workflows; join
                // requesters who become members get none. These records are what the
                // getInvitationsForUser methods read back.
                for (PersonId personId : invitePersonIds) {
                    _entityMemberInvitationWriteDataService.persistInternalInvitation(entityId,
                            personId, inviterId, invitationMessage);
                }
                // One event carries the whole invitee set, and none is queued when nobody was
                // invited, for example when every person was already invited or only join requests
                // were granted.
                if (!invitePersonIds.isEmpty()) {
                    eventCollector.add(new NewEntityMembershipInternalInvitationsEvent(
                            inviterId,
                            invitePersonIds,
                            entityId,
                            invitationMessage));
                }
            }
        });
    }

    /**
     * Returns invitation badges grouped by entity type for the given types only, and returns an
     * empty multimap at once when no types are passed. Invitations are matched against
     * invitation-role memberships in the same way as in the single-map variant. Inviter teasers
     * and entity badges are each loaded in one batch call.
     */
    @Override
    public ImmutableListMultimap<EntityType, EntityInvitationBadge> getInvitationsForUser(
            final ImmutableSet<EntityType> entityTypes, final AuthorizationCheckContextWithUserId authCtx) {
        if (CollectionUtil.isEmpty(entityTypes)) {
            return ImmutableListMultimap.of();
        }
        final PersonId currentUserId = authCtx.getUserId();
        ImmutableList<EntityMemberInternalInvitation> invitations = _entityMemberInvitationReadDataService
                .getInvitationsForUser(currentUserId, entityTypes);
        ImmutableList<EntityMemberWithEntityType> currentMembers = _entityMemberReadDataService
                .getEntityMembersByPersonId(currentUserId);
        ImmutableSet<EntityId> invitedTo = ImmutableSet.copyOf(
                Sets.intersection(
                        ImmutableSet.copyOf(Iterables.transform(invitations,
                                EntityMemberInternalInvitation.GET_ENTITY_ID)),
                        EntityMemberUtil.transformToEntityIdSet(
                                EntityMemberUtil.filterByRoles(currentMembers,
                                        EntityMemberRoles.HAS_INVITATION))));
        // Inviter ids come only from invitations that pass the membership filter, so teasers are
        // not requested for stale records.
        final ImmutableSet<PersonId> personIds = ImmutableSet.copyOf(
                Iterables.transform(Iterables.filter(invitations,
                                invitation -> invitation != null && invitedTo.contains(invitation.getEntityId())),
                        EntityMemberInternalInvitation.GET_INVITER_ID));
        Map<PersonId, PersonTeaserModel> inviters = _profileTeaserService
                .getPersonTeasersByIds(personIds, authCtx);
        Map<EntityId, EntityBadge> entityBadges = _entityService.getBadgesByIds(invitedTo, authCtx);

        // The converter returns null for any invitation whose entity has no badge in the map, and
        // notNull drops those; the badge map was requested only for invitedTo.
        final Iterable<EntityInvitationBadge> filter = Iterables.filter(
                Iterables.transform(invitations, new EntityInvitationBadgeConverterFunction(entityBadges, inviters)),
                Predicates.notNull());
        // Sorting by entity name before Multimaps.index keeps that order inside each type's list.
        // Natural String order is case-sensitive, so "Zeta" sorts before "alpha".
        return ImmutableListMultimap.copyOf(Multimaps.index(
                Ordering.natural().onResultOf(EntityInvitationBadge.GET_ENTITY_NAME_NONNULL)
                        .sortedCopy(filter),
                EntityInvitationBadge.GET_TYPE));
    }

    /**
     * Combines an invitation with the preloaded badge and inviter maps; it does no lookups of its
     * own, so its output depends entirely on what the caller put into the maps.
     */
    private static class EntityInvitationBadgeConverterFunction
            implements Function<EntityMemberInternalInvitation, EntityInvitationBadge> {
        private final Map<EntityId, EntityBadge> _entityBadges;
        private final Map<PersonId, PersonTeaserModel> _inviters;

        @ParametersAreNonnullByDefault
        public EntityInvitationBadgeConverterFunction(final Map<EntityId, EntityBadge> entityBadges,
                final Map<PersonId, PersonTeaserModel> inviters) {
            _entityBadges = entityBadges;
            _inviters = inviters;
        }

        @Override
        public EntityInvitationBadge apply(final EntityMemberInternalInvitation invitation) {
            if (invitation != null) {
                EntityBadge entityBadge = _entityBadges.get(invitation.getEntityId());
                if (entityBadge != null) {
                    // The inviter teaser comes from Map.get and is null when the profile service
                    // returned none for that id; the badge is still built in that case.
                    return new EntityInvitationBadge(entityBadge, _inviters.get(invitation.getInviterId()),
                            invitation.getInviteMessage());
                }
            }
            return null;
        }
    };
}
