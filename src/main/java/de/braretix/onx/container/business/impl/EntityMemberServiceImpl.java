/*
 * Manages the membership relations between persons and entities. Reads go straight to the
 * read/write data service or add inherited members and roles, found through parent and child
 * lookups. Every role write runs through updateMemberRoles, which loads the memberships as they
 * are before the change, merges the new roles in storage, and then passes each changed member to
 * handleRolesChanged. That method calls onMemberRolesChanged on this class and on an optional
 * extra callback; it notifies the update handlers and queues events in a ServerEventCollector. The
 * collector either fires each event at once or, in insertMemberToParticipantOrWaitlist, holds the
 * events until the transaction callback has returned.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Ordering;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.business.events.util.ImmediatelyFiringServerEventCollector;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.business.EntityChildrenService;
import de.braretix.onx.container.business.EntityEventWorkflowService;
import de.braretix.onx.container.business.EntityMemberChangedCallback;
import de.braretix.onx.container.business.EntityMemberReadWriteDataService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityMembershipUpdateHandler;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.ObjectWithDepth;
import de.braretix.onx.container.business.events.EntityAdminChangedEvent;
import de.braretix.onx.container.business.events.EntityInternalInvitationRejectedEvent;
import de.braretix.onx.container.business.events.EntityInvitationWithdrawnEvent;
import de.braretix.onx.container.business.events.EntityJoinRequestProcessedEvent;
import de.braretix.onx.container.business.events.EntityMemberRolesChangedEvent;
import de.braretix.onx.container.business.events.EntityMembershipChangedEvent;
import de.braretix.onx.container.business.events.NewEntityJoinRequestEvent;
import de.braretix.onx.container.business.events.NewMembershipEvent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;
import de.braretix.onx.events.PersonUpdatedEvent;

import java.text.Collator;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

/**
 * Service for manipulating the membership relations of {@link EntityMember}s.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityMemberServiceImpl implements EntityMemberService, EntityMemberChangedCallback {

    /**
     * Used for loading entities by id and for walking an entity's admin or member parents when
     * inherited members are computed.
     */
    @Autowired
    private EntityService _entityService;

    /**
     * Supplies the parent and child relations along which admin or member roles are inherited.
     */
    @Autowired
    private EntityChildrenService _entityChildrenService;

    /**
     * Bus used by ImmediatelyFiringServerEventCollector instances created here, and the target of
     * fireEvents after the transaction in insertMemberToParticipantOrWaitlist.
     */
    @Autowired
    private JCEventBus _eventBus;

    /**
     * Maps an entity type to its EntityMemberWorkflow, which decides whether a join puts the
     * person on a waiting list or makes them a member.
     */
    @Autowired
    private EntityConfigService _entityConfig;

    /**
     * All registered update handlers. Every one is called on each member deletion and on each role
     * change passed to onMemberRolesChanged.
     */
    @Autowired
    private Collection<EntityMembershipUpdateHandler> _entityMembershipUpdateHandlers;

    /**
     * Storage for every membership read and for mergeMemberRoles, which performs each role write
     * in this class.
     */
    @Autowired
    private EntityMemberReadWriteDataService _entityMemberReadWriteDataService;

    /**
     * Passed as the extra change callback for entities that use the EVENT workflow, so it sees
     * their role changes as well.
     */
    @Autowired
    private EntityEventWorkflowService _entityEventWorkflowService;

    /**
     * Runs the role writes of insertMemberToParticipantOrWaitlist inside one transaction.
     */
    @Autowired
    private TransactionHelper _transactionHelper;

    /**
     * Emits the events for a membership that has been removed, judged from the roles it had before
     * removal. Handlers are notified first. Admin and visible-member changes get their specific
     * events, and a generic roles-changed event is sent only when neither applies. For example, a
     * plain member with no invitation yields a membership-changed event and a person-updated
     * event.
     */
    private void notifyEntityMemberDeleted(EntityMember oldMember, ServerEventCollector eventCollector) {
        for (final EntityMembershipUpdateHandler handler : _entityMembershipUpdateHandlers) {
            handler.onEntityMemberDelete(oldMember.getEntityId(), oldMember.getPersonId());
        }

        boolean wasAdminOrCoAdmin = EntityMemberUtil.isAdminOrCoAdmin(oldMember);
        if (wasAdminOrCoAdmin) {
            eventCollector.add(new EntityAdminChangedEvent(oldMember.getEntityId(), oldMember.getPersonId(),
                    EntityMemberRoles.EMPTY, oldMember.getRoles()));
        }
        boolean wasShownAsMember = EntityMemberUtil.isShownAsMember(oldMember);
        if (wasShownAsMember) {
            // The new-roles multimap is empty and the old one holds the person's former roles. The
            // final false sits where onMemberRolesChanged passes options.isBulk().
            eventCollector
                    .add(new EntityMembershipChangedEvent(oldMember.getEntityId(), ImmutableSetMultimap.of(), //
                            ImmutableSetMultimap.<PersonId, EntityMemberRole> builder()
                                    .putAll(oldMember.getPersonId(), oldMember.getRoles()).build(),
                            false));
        }
        if (!wasAdminOrCoAdmin && !wasShownAsMember) {
            eventCollector.add(new EntityMemberRolesChangedEvent(oldMember.getPersonId(), oldMember.getEntityId(),
                    ImmutableSet.<EntityMemberRole> of(), oldMember.getRoles()));
        }
        // A pending invitation that vanishes with the membership is reported as withdrawn,
        // whatever other events were sent above.
        if (oldMember.getRoles().contains(EntityMemberRole.HAS_INVITATION)) {
            eventCollector.add(new EntityInvitationWithdrawnEvent(oldMember.getPersonId(), oldMember.getEntityId()));
        }
        // Sent for every deletion, as the last event.
        eventCollector.add(new PersonUpdatedEvent(oldMember.getPersonId()));
    }

    @Override
    public EntityMemberWithEntityType getMemberByPersonIdAndEntityId(final PersonId personId, final EntityId entityId) {
        // A null person gets null here rather than a storage lookup.
        if (personId == null) {
            return null;
        }
        // Loads all memberships of the person and scans them for the entity, returning null when
        // the person is not a member of it.
        final ImmutableList<EntityMemberWithEntityType> memberships = _entityMemberReadWriteDataService
                .getEntityMembersByPersonId(personId);
        return Iterables.find(memberships, Predicates.compose(Predicates.equalTo(entityId), EntityMember.GET_ENTITY_ID),
                null);
    }

    /**
     * For each requested child entity, collects the persons who hold the role's inherited roles in
     * any parent that passes that role down. For example, child C has parents P1 and P2, P1 has
     * admin A, and P2 has admins A and B. The result is C→{A,B}, because the set multimap merges
     * the duplicate A.
     */
    @Override
    public ImmutableSetMultimap<EntityId, PersonId> getInheritedMembers(final InheritsRole role,
            final Set<EntityId> entities) {
        if (entities.isEmpty()) {
            return ImmutableSetMultimap.of();
        }
        // The multimap runs from child to bequeathing parents, so its inverse key set holds all
        // parent ids. They are loaded in a single query.
        final ImmutableSetMultimap<EntityId, EntityId> parents = _entityChildrenService
                .getBequeathingEntityParentsByChildIds(entities, role);
        final ImmutableListMultimap<EntityId, EntityMemberWithPerson> members = _entityMemberReadWriteDataService
                .getByEntityIds(parents.inverse().keySet());
        final Multimap<EntityId, EntityMemberWithPerson> filteredMembers = Multimaps.filterValues(members,
                EntityMemberUtil.composeRoleFilterPredicate(role.getRoles()));
        final ImmutableSetMultimap.Builder<EntityId, PersonId> result = ImmutableSetMultimap.builder();
        // Each child may have several parents, and the filtered persons of all of them are added
        // under the child.
        for (final Map.Entry<EntityId, Collection<EntityId>> entityEntry : parents.asMap().entrySet()) {
            for (final EntityId parent : entityEntry.getValue()) {
                result.putAll(entityEntry.getKey(),
                        Iterables.transform(filteredMembers.get(parent), EntityMember.GET_PERSON_ID));
            }
        }
        return result.build();
    }

    /**
     * Drains the iterator and drops the depth information. The set removes entities reached more
     * than once and keeps the order in which they were first seen.
     */
    @Nonnull
    private static ImmutableSet<EntityId> objectWithDepthToEntityId(final Iterator<ObjectWithDepth<DBEntity>> objects) {
        final ImmutableSet.Builder<EntityId> builder = ImmutableSet.builder();
        while (objects.hasNext()) {
            builder.add(objects.next().getObject().getId());
        }

        return builder.build();
    }

    @Override
    public void deleteMember(final PersonId personId, final EntityId entityId) {
        // The membership is read before the write so that the deletion events can describe the
        // roles the person had.
        final EntityMember oldMember = getMemberByPersonIdAndEntityId(personId, entityId);
        deleteMember(personId, entityId, oldMember);
    }

    private void deleteMember(final PersonId personId, final EntityId entityId, @Nullable final EntityMember oldMember) {
        // Deletion means removing all member-status roles and adding none. Only when a membership
        // existed beforehand are events fired, and they go out immediately rather than through
        // onMemberRolesChanged.
        _entityMemberReadWriteDataService.mergeMemberRoles(ImmutableSet.of(entityId), ImmutableSet.of(personId),
                EntityMemberRoles.ALL_MEMBER_STATUS, EntityMemberRoles.EMPTY);
        if (oldMember != null) {
            notifyEntityMemberDeleted(oldMember, new ImmediatelyFiringServerEventCollector(_eventBus));
        }
    }

    @Override
    public ImmutableListMultimap<PersonId, EntityMemberWithPerson> getEntityAndInheritedMembersByEntityId(
            final EntityId id) {
        // get on an ImmutableListMultimap returns an empty list when the entity has no direct
        // members, so the concat below needs no null check.
        final ImmutableCollection<EntityMemberWithPerson> directMembers = _entityMemberReadWriteDataService
                .getByEntityIds(ImmutableSet.of(id)).get(id);

        final ImmutableList<EntityMemberWithPerson> inheritAdmins = getInheritEntityMembersWithPerson(id,
                InheritsRole.INHERIT_ADMINS);
        final ImmutableList<EntityMemberWithPerson> inheritMember = getInheritEntityMembersWithPerson(id,
                InheritsRole.INHERIT_MEMBERS);

        // Direct members come first, then inherited co-admins, then inherited members. A person
        // can appear several times under one key, for example as a direct member and as an
        // inherited co-admin.
        return FluentIterable.concat(directMembers, inheritAdmins, inheritMember).index(EntityMember::getPersonId);
    }

    @Override
    public ImmutableListMultimap<EntityId, EntityMemberWithPerson> getEntityMembersByEntityIds(
            final Set<EntityId> ids) {
        return _entityMemberReadWriteDataService.getByEntityIds(ids);
    }

    @Override
    public ImmutableListMultimap<PersonId, EntityMemberWithEntityType> getEntityMembersByPersonIds(
            final Set<PersonId> ids) {
        return _entityMemberReadWriteDataService.getByPersonIds(ids);
    }

    @Override
    public ImmutableList<EntityMemberWithPerson> getEntityMembersByEntityId(final EntityId id) {
        return _entityMemberReadWriteDataService.getEntityMemberByEntityId(id);
    }

    @Override
    public ImmutableMap<PersonId, EntityMemberWithPerson> getEntityMembersMappedByEntityId(final EntityId id) {
        final ImmutableList<EntityMemberWithPerson> unfiltered = _entityMemberReadWriteDataService
                .getEntityMemberByEntityId(id);
        // uniqueIndex throws IllegalArgumentException if two rows share a person id. It therefore
        // relies on at most one membership row per person per entity.
        return Maps.uniqueIndex(unfiltered, EntityMember.GET_PERSON_ID);
    }

    @Nonnull
    private ImmutableMap<EntityId, EntityMemberWithEntityType> getEntityMembersMappedByPersonId(
            final PersonId personId) {
        final ImmutableList<EntityMemberWithEntityType> unfiltered = _entityMemberReadWriteDataService
                .getEntityMembersByPersonId(personId);
        // Same uniqueness rule as above, here with one row per entity for the person.
        // updateMemberRoles uses this map to find the current state of each target entity.
        return Maps.uniqueIndex(unfiltered, EntityMember.GET_ENTITY_ID);
    }

    @Override
    public ImmutableSetMultimap<EntityId, EntityMemberRole> getMemberRolesByPersonIdAndEntityTypes(
            final PersonId personId, final ImmutableSet<EntityType> types,
            final AuthorizationCheckContextWithUserId auth) {
        // Direct memberships of any entity type drive the inheritance, but only entities of the
        // requested types appear in the result. For example, a person is admin of club P, whose
        // type was not requested, and team T inherits admins from P and has a requested type. The
        // result then holds T→CO_ADMIN but nothing for P.
        final ImmutableSetMultimap.Builder<EntityId, EntityMemberRole> result = ImmutableSetMultimap.builder();

        // get regular entity memberships
        final ImmutableList<EntityMemberWithEntityType> allDirectRoles = _entityMemberReadWriteDataService
                .getEntityMembersByPersonId(personId);

        // get inherited memberships
        final ImmutableSet<EntityId> inheritedAdmins = getInheritedRolesByDirectRoles(allDirectRoles,
                EntityMemberUtil.composeRoleFilterPredicate(EntityMemberRoles.ADMIN_OR_COADMIN),
                InheritsRole.INHERIT_ADMINS, types);
        final ImmutableSet<EntityId> inheritedMemberships = getInheritedRolesByDirectRoles(allDirectRoles,
                EntityMemberUtil.composeRoleFilterPredicate(EntityMemberRoles.VISIBLE_MEMBER),
                InheritsRole.INHERIT_MEMBERS, types);

        // add regular entity memberships
        for (final EntityMemberWithEntityType member : getFilteredByEntityType(allDirectRoles, types)) {
            result.putAll(member.getEntityId(), member.getRoles());
        }

        // add inherited memberships
        for (final EntityId id : inheritedAdmins) {
            // Inherited admin rights always appear as CO_ADMIN, never ADMIN. Because the builder
            // is a set multimap, a role the person already holds directly is not repeated.
            result.put(id, EntityMemberRole.CO_ADMIN);
        }
        for (final EntityId id : inheritedMemberships) {
            result.put(id, EntityMemberRole.MEMBER);
        }

        return result.build();
    }

    /**
     * Takes the entities where the person's direct roles satisfy the predicate as parents. It asks
     * the children service for their children of the given types that inherit the role, and
     * collects the values of the returned multimap into one set, so a child reached from several
     * parents appears once.
     */
    @Nonnull
    private ImmutableSet<EntityId> getInheritedRolesByDirectRoles(
            final Iterable<EntityMemberWithEntityType> directRoles, final Predicate<EntityMember> hasRolesPredicate,
            final InheritsRole inheritedRole, final ImmutableSet<EntityType> resultTypes) {

        final ImmutableSet<EntityId> parentEntityIds = FluentIterable.from(directRoles).filter(hasRolesPredicate)
                .transform(EntityMember.GET_ENTITY_ID).toSet();

        return ImmutableSet.copyOf(_entityChildrenService
                .getInheritedEntityChildrenByParentIds(parentEntityIds, resultTypes, inheritedRole).values());
    }

    @Nonnull
    private Iterable<EntityMemberWithEntityType> getFilteredByEntityType(
            final Iterable<EntityMemberWithEntityType> members, final ImmutableSet<EntityType> types) {
        // Returns a lazy view, so the type filter is applied again each time the result is
        // iterated.
        return Iterables.filter(members,
                Predicates.compose((EntityType entityType) -> types.contains(entityType),
                        EntityMemberWithEntityType.GET_ENTITY_TYPE));
    }

    @Override
    public void addMembersToEntity(final EntityId entityId, final Set<PersonId> personIds,
            final Set<EntityMemberRole> memberRolesToAdd) {

        // Events from this call are fired as each one is added, with no surrounding transaction
        // here.
        final ServerEventCollector eventCollector = new ImmediatelyFiringServerEventCollector(_eventBus);

        // Adding members this way suppresses email, the workstream message for new memberships,
        // demoting an old admin to co-admin, and subscription updates.
        final MemberChangeOptions options = MemberChangeOptions.builder() //
                .disableEmailNotification() //
                .setEntityNewMembershipWorkstreamMessage(false) //
                .setMakeOldAdminCoAdmin(false) //
                .setUpdateSubscriptions(false) //
                .build();

        // Passing this as the callback is harmless, because the callback set built in
        // updateMemberRoles collapses the duplicate and the change logic runs once per member.
        updateMemberRoles(entityId, personIds, EntityMemberRoles.EMPTY, memberRolesToAdd, eventCollector, options, this);
    }

    @Override
    public ImmutableSetMultimap<PersonId, EntityId> getEntityIdsByPersonIdAndMemberRoles(final Set<PersonId> personIds,
            final Set<EntityMemberRole> roles) {
        // An empty role set matches nothing, so the method returns without querying storage.
        if (roles.isEmpty()) {
            return ImmutableSetMultimap.of();
        }
        // Storage rows are filtered again by person and then by role, and the result is keyed by
        // person id with the matching entity ids as values.
        return transformToIdMultimap(FluentIterable.from(_entityMemberReadWriteDataService.getByPersonIds(personIds).values())
                .filter(EntityMemberUtil.composePersonFilterPredicate(personIds))
                .filter(EntityMemberUtil.composeRoleFilterPredicate(roles)));

    }

    @Override
    public ImmutableSetMultimap<EntityId, PersonId> getEntityMembersByEntityTypesAndPersonIdsAndRoles(
            final Set<EntityType> entityTypes, final Set<PersonId> personIds, final Set<EntityMemberRole> roles) {
        return _entityMemberReadWriteDataService.getEntityMembersByEntityTypesAndPersonIdsAndRoles(entityTypes,
                personIds, roles);
    }

    @Override
    public ImmutableList<EntityId> getEntityMembersByEntityTypesAndPersonIdAndRoles(final Set<EntityType> entityTypes,
            final PersonId personId, final Set<EntityMemberRole> roles, final int offset, final int limit) {
        return _entityMemberReadWriteDataService.getEntityMembersByEntityTypesAndPersonIdAndRoles(entityTypes, personId,
                roles, offset, limit);
    }

    @Override
    public int getExistingCountForEntityMembersByEntityTypesAndPersonIdAndRoles(final Set<EntityType> entityTypes,
            final PersonId personId, final Set<EntityMemberRole> roles) {
        return _entityMemberReadWriteDataService
                .getExistingCountForEntityMembersByEntityTypesAndPersonIdAndRoles(entityTypes, personId, roles);
    }

    @Override
    public ImmutableSetMultimap<PersonId, EntityId> getPersonIdsByEntityIdAndMemberRoles(final Set<EntityId> entityIds,
            final Set<EntityMemberRole> roles) {
        // Mirror of getEntityIdsByPersonIdAndMemberRoles, keyed from the entity side. An empty
        // role set returns at once.
        if (roles.isEmpty()) {
            return ImmutableSetMultimap.of();
        }
        return transformToIdMultimap(FluentIterable.from(_entityMemberReadWriteDataService.getByEntityIds(entityIds).values())
                .filter(EntityMemberUtil.composeEntityFilterPredicate(entityIds))
                .filter(EntityMemberUtil.composeRoleFilterPredicate(roles)));
    }

    @Nonnull
    private ImmutableSetMultimap<PersonId, EntityId> transformToIdMultimap(
            final Iterable<? extends EntityMember> members) {
        // A set multimap, so a duplicate person and entity pair from the input is stored once.
        final ImmutableSetMultimap.Builder<PersonId, EntityId> result = ImmutableSetMultimap.builder();
        for (final EntityMember member : members) {
            result.put(member.getPersonId(), member.getEntityId());
        }
        return result.build();
    }

    @Override
    public Map<EntityId, EntityMemberWithEntityType> getMemberByPersonIdAndEntityIds(final PersonId personId,
            final Set<EntityId> entityIds) {
        final ImmutableList<EntityMemberWithEntityType> unfiltered = _entityMemberReadWriteDataService
                .getEntityMembersByPersonId(personId);
        // Indexes all of the person's memberships by entity; two rows for one entity would make
        // uniqueIndex throw.
        final ImmutableMap<EntityId, EntityMemberWithEntityType> unfilteredMap = Maps.uniqueIndex(unfiltered,
                EntityMember.GET_ENTITY_ID);
        // Returns a filtered view, so entity ids where the person is not a member are simply
        // absent.
        return Maps.filterKeys(unfilteredMap, Predicates.in(entityIds));
    }

    @Override
    public Map<PersonId, EntityMemberWithPerson> getMemberByEntityIdAndPersonIds(final EntityId entityId,
            final Set<PersonId> personIds) {
        final ImmutableList<EntityMemberWithPerson> unfiltered = _entityMemberReadWriteDataService
                .getEntityMemberByEntityId(entityId);
        final ImmutableMap<PersonId, EntityMemberWithPerson> unfilteredMap = Maps.uniqueIndex(unfiltered,
                EntityMember.GET_PERSON_ID);
        // Returns a filtered view holding only the requested persons who are members; the others
        // are absent.
        return Maps.filterKeys(unfilteredMap, Predicates.in(personIds));
    }

    @Override
    public void insertMemberToParticipantOrWaitlist(final Set<EntityId> entityIds, final PersonId personId) {
        // Entities that getByIds does not return are silently skipped.
        final Iterable<DBEntity> entities = _entityService.getByIds(entityIds).values();
        final ImmutableSetMultimap.Builder<EntityMemberWorkflow, EntityId> entityMapBuilder = ImmutableSetMultimap
                .builder();
        for (final DBEntity entity : entities) {
            // Groups the entities by the member workflow configured for their type, so that each
            // workflow's roles can be applied in one batch.
            entityMapBuilder.put(_entityConfig.getEntityMemberWorkflow(entity.getType()), entity.getId());
        }
        final ImmutableSetMultimap<EntityMemberWorkflow, EntityId> entityWorkflowMap = entityMapBuilder.build();
        // Events are only collected during the transaction and fired once it has finished.
        final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
        final MemberChangeOptions options = MemberChangeOptions.buildDefault();
        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {

            @Override
            protected void doInTransactionWithoutResult(final TransactionStatus status) {
                // A workflow with no entities gets an empty set here, and updateMemberRoles then
                // does nothing. Workflows other than EVENT and MEMBER are ignored.
                for (final EntityMemberWorkflow emw : EntityMemberWorkflow.values()) {
                    switch (emw) {
                        case EVENT:
                            // Event entities lose every event status and the person is put on the
                            // waiting list. For example, if E1 uses EVENT and E2 uses MEMBER, E1
                            // gains EVENT_IS_ON_WAITINGLIST and E2 gains MEMBER.
                            updateMemberRoles(entityWorkflowMap.get(emw), personId,
                                    EntityMemberRoles.ALL_EVENT_STATUS,
                                    ImmutableSet.of(EntityMemberRole.EVENT_IS_ON_WAITINGLIST), eventCollector, options,
                                    _entityEventWorkflowService);
                            break;
                        case MEMBER:
                            // Member-workflow entities lose every member status and gain MEMBER
                            // directly, with no extra callback beyond this class.
                            updateMemberRoles(entityWorkflowMap.get(emw), personId,
                                    EntityMemberRoles.ALL_MEMBER_STATUS, ImmutableSet.of(EntityMemberRole.MEMBER),
                                    eventCollector, options, NOTHING);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // If the transaction call throws, this line is not reached and the collected events are
        // dropped together with the writes.
        eventCollector.fireEvents(_eventBus);
    }

    @Override
    public ImmutableList<EntityMemberWithEntityType> getEntityMembershipsByPersonId(final PersonId personId) {
        return _entityMemberReadWriteDataService.getEntityMembersByPersonId(personId);
    }

    @Override
    public boolean isMemberOfSameEntity(final PersonId personId, final PersonId otherPersonId) {
        return _entityMemberReadWriteDataService.isMemberOfSameEntity(personId, otherPersonId);
    }

    @Override
    public ImmutableSetMultimap<PersonId, PersonId> getMembersOfSameEntityOfPersons(final Set<PersonId> personIds) {
        return _entityMemberReadWriteDataService.fetchMembersOfSameEntityOfPersons(personIds);
    }

    @Nonnull
    private ImmutableList<EntityMemberWithPerson> getInheritEntityMembersWithPerson(final EntityId entityId,
            final InheritsRole inheritsRole) {
        // Admin inheritance walks the admin parent chain, and member inheritance walks the member
        // parent chain, both direct and indirect.
        final EntityService.SearchDepth searchDepth = inheritsRole == InheritsRole.INHERIT_ADMINS
                ? EntityService.SearchDepth.DIRECT_AND_INDIRECT_ADMIN_PARENTS
                : EntityService.SearchDepth.DIRECT_AND_INDIRECT_MEMBER_PARENTS;
        // The boolean arguments are passed as shown. The parent order returned here decides which
        // parent supplies a person who appears in several parents.
        final ImmutableSet<EntityId> inheritParents = objectWithDepthToEntityId(
                _entityService.getAllParents(entityId, false, true, searchDepth));
        final ImmutableListMultimap<EntityId, EntityMemberWithPerson> map = _entityMemberReadWriteDataService
                .getByEntityIds(inheritParents);

        // Parents contribute only their admins and co-admins, or only their visible members.
        final ImmutableSet<EntityMemberRole> filterRoles = inheritsRole == InheritsRole.INHERIT_ADMINS
                ? EntityMemberRoles.ADMIN_OR_COADMIN
                : EntityMemberRoles.VISIBLE_MEMBER;

        // Every inherited entry gets exactly this single role, whatever roles the person holds in
        // the parent.
        final ImmutableSet<EntityMemberRole> inheritsRoleSet = inheritsRole == InheritsRole.INHERIT_ADMINS
                ? ImmutableSet.<EntityMemberRole> of(EntityMemberRole.CO_ADMIN)
                : ImmutableSet.<EntityMemberRole> of(EntityMemberRole.MEMBER);

        // each person is taken only once, from the first parent that has them
        final HashSet<PersonId> alreadyExists = new HashSet<PersonId>();
        final ImmutableList.Builder<EntityMemberWithPerson> members = ImmutableList.builder();
        for (final EntityId id : inheritParents) {
            for (final EntityMemberWithPerson input : EntityMemberUtil.filterByRoles(map.get(id), filterRoles)) {
                // add returns false for a person already taken, so the first parent wins. For
                // example, if parent P1 lists A and P2 lists A and B, the result is A from P1 and
                // B from P2.
                if (alreadyExists.add(input.getPersonId())) {
                    // The copy keeps the parent's entity id rather than the queried entity's, and
                    // it is marked INHERITED.
                    members.add(new EntityMemberWithPerson(input.getPersonId(), input.getEntityId(), inheritsRoleSet,
                            input.isActive(), input.isHasImage(), EntityMember.InheritanceType.INHERITED,
                            input.getFirstName(), input.getLastName(), input.getTitle(), input.getAdditionalTitle()));
                }
            }
        }
        return members.build();
    }

    @Override
    public ListAndCount<EntityMemberWithPerson> getInheritPersons(final EntityId entityId,
            final InheritsRole inheritsRole, final String filter, final boolean activeOnly,
            final AuthorizationCheckContextWithLocale context, final int offset, final int limit) {

        // The read-details check runs before any membership data is loaded.
        context.check(entityId, StaticEntityAction.ENTITY_READ_DETAILS);

        final ImmutableList<EntityMemberWithPerson> inheritedMembers = getInheritEntityMembersWithPerson(entityId,
                inheritsRole);

        // Filtering by activity and by search text, and sorting by last name with a German
        // collator, all happen in memory over the full inherited list. ListAndCount then receives
        // offset and limit for paging.
        final ImmutableList<EntityMemberWithPerson> members = FluentIterable.from(inheritedMembers)
                .filter(activeOnly ? EntityMemberWithPerson::isActive : Predicates.alwaysTrue())
                .filter(EntityMemberUtil.matchSearchQuery(filter))
                .toSortedList(Ordering.from(Collator.getInstance(Locale.GERMAN)).onResultOf(EntityMemberWithPerson.LASTNAME));
        return new ListAndCount<>(members, offset, limit);
    }

    @Override
    public void notifyRoleChangeAfterBatchUpdate(final Iterable<? extends EntityMember> membersBeforeUpdate,
            final ImmutableSet<EntityMemberRole> newRoles, final MemberChangeOptions options,
            final ServerEventCollector eventCollector) {
        // Each member uses its own former roles as the roles to remove and newRoles as the roles
        // to add. Only this class is notified, and nothing is written to storage here.
        for (final EntityMember member : membersBeforeUpdate) {
            handleRolesChanged(ImmutableSet.of(this), ImmutableList.of(member), member.getRoles(), newRoles, eventCollector,
                    options);
        }
    }

    @Override
    public void deleteAllRoles(final PersonId personId, final EntityId entityId) throws ServiceException {
        // Nothing happens when the person is not a member.
        final EntityMember member = getMemberByPersonIdAndEntityId(personId, entityId);
        if (member != null) {
            // Any member for whom isAdmin is true is refused with a ServiceException before
            // anything is written.
            if (EntityMemberUtil.isAdmin(member)) {
                throw new ServiceException("you can't remove the only admin of entity " + entityId);
            }
            // Removes exactly the roles the member currently holds, with default options, and
            // fires the events at once.
            updateMemberRoles(entityId, ImmutableSet.of(personId), member.getRoles(), EntityMemberRoles.EMPTY,
                    new ImmediatelyFiringServerEventCollector(_eventBus), MemberChangeOptions.buildDefault(), this);
        }
    }

    @Override
    public boolean updateMemberRoles(final EntityId entityId, final Set<? extends Action> actions,
            final Set<EntityMemberRole> rolesToRemove, final Set<EntityMemberRole> rolesToAdd,
            final AuthorizationCheckContextWithUserId authorizationContext, final ServerEventCollector eventCollector,
            final MemberChangeOptions options, final EntityMemberChangedCallback memberChangedCallback) {

        // The entity-scoped check returns the subset of the requested actions that the user may
        // perform.
        final ImmutableSet<Action> allowedActions = authorizationContext.may(entityId, ImmutableSet.copyOf(actions));

        // An empty action set needs no permission. Otherwise a single allowed action is enough:
        // for actions {A, B} and allowed {B}, the update proceeds.
        final boolean mayUpdateMemberRoles = actions.isEmpty() || !allowedActions.isEmpty();
        if (!mayUpdateMemberRoles) {
            return false;
        }
        // The roles changed are those of the authorizing user, not of some other person. A refusal
        // returns false with no write and no events.
        updateMemberRoles(ImmutableSet.of(entityId), authorizationContext.getUserId(), rolesToRemove, rolesToAdd,
                eventCollector, options, memberChangedCallback);

        return true;
    }

    @Override
    public void updateMemberRoles(final Set<EntityId> entityIds, final PersonId personId,
            final Set<EntityMemberRole> rolesToRemove, final Set<EntityMemberRole> rolesToAdd,
            final ServerEventCollector eventCollector, final MemberChangeOptions options,
            @Nullable final EntityMemberChangedCallback memberChangedCallback) {
        // With no entities or no roles to change, there is no storage query, no write and no
        // event.
        if (!entityIds.isEmpty() && (!rolesToRemove.isEmpty() || !rolesToAdd.isEmpty())) {
            // The before-state is captured before mergeMemberRoles, because handleRolesChanged
            // computes the new roles from these old ones.
            final ImmutableMap<EntityId, ? extends EntityMember> currentMembership = getEntityMembersMappedByPersonId(
                    personId);
            final List<EntityMember> updatedMemberships = Lists.newArrayList();
            for (final EntityId entityId : entityIds) {
                final EntityMember existing = currentMembership.get(entityId);
                if (existing == null) {
                    // Entities where the person has no membership yet still get an entry, so that
                    // gaining roles there produces change events.
                    updatedMemberships.add(new NonExistingEntityMember(personId, entityId));
                } else {
                    updatedMemberships.add(existing);
                }
            }

            if (updatedMemberships.size() > 0) {
                // One batched write covers all entities for this person.
                _entityMemberReadWriteDataService.mergeMemberRoles(entityIds, ImmutableSet.of(personId), rolesToRemove,
                        rolesToAdd);
                // This class always runs first. When the caller passes this, ImmutableSet.of drops
                // the duplicate, so no change is reported twice.
                final ImmutableSet<EntityMemberChangedCallback> callbacks = memberChangedCallback == null
                        ? ImmutableSet.of(this)
                        : ImmutableSet.of(this, memberChangedCallback);
                handleRolesChanged(callbacks, updatedMemberships, rolesToRemove, rolesToAdd, eventCollector, options);
            }
        }
    }

    @Override
    public void updateMemberRoles(final EntityId entityId, final Set<PersonId> personIds,
            final Set<EntityMemberRole> rolesToRemove, final Set<EntityMemberRole> rolesToAdd,
            final ServerEventCollector eventCollector, final MemberChangeOptions options,
            @Nullable final EntityMemberChangedCallback memberChangedCallback) {
        if (!personIds.isEmpty() && (!rolesToRemove.isEmpty() || !rolesToAdd.isEmpty())) {
            // The before-state for all persons in the entity comes from one query, and its
            // uniqueness rule is the one from getEntityMembersMappedByEntityId.
            final Map<PersonId, ? extends EntityMember> currentMembership = getEntityMembersMappedByEntityId(entityId);
            final List<EntityMember> updatedMemberships = Lists.newArrayList();
            for (final PersonId personId : personIds) {
                final EntityMember existing = currentMembership.get(personId);
                if (existing == null) {
                    // Persons who are not yet members still get an entry, so that gaining roles
                    // produces change events.
                    updatedMemberships.add(new NonExistingEntityMember(personId, entityId));
                } else {
                    updatedMemberships.add(existing);
                }
            }

            if (updatedMemberships.size() > 0) {
                // One batched write covers all persons for this entity. The events are then
                // derived from the before-state captured above.
                _entityMemberReadWriteDataService.mergeMemberRoles(ImmutableSet.of(entityId), personIds, rolesToRemove,
                        rolesToAdd);
                final ImmutableSet<EntityMemberChangedCallback> callbacks = memberChangedCallback == null
                        ? ImmutableSet.of(this)
                        : ImmutableSet.of(this, memberChangedCallback);
                handleRolesChanged(callbacks, updatedMemberships, rolesToRemove, rolesToAdd, eventCollector, options);
            }
        }
    }

    /**
     * The new roles are computed from the old roles and the removed and added sets, not re-read
     * from storage. A callback runs only when that result differs from the old roles, so a change
     * with no effect sends no event and does not reach the handlers.
     */
    private void handleRolesChanged(final Set<EntityMemberChangedCallback> callbacks,
            final Iterable<? extends EntityMember> membersBeforeUpdate, final Set<EntityMemberRole> rolesRemoved,
            final Set<EntityMemberRole> rolesAdded, final ServerEventCollector eventCollector,
            final MemberChangeOptions options) {
        for (final EntityMember member : membersBeforeUpdate) {
            for (final EntityMemberChangedCallback callback : callbacks) {
                final ImmutableSet<EntityMemberRole> newRoles = EntityMemberRoles.replaceRoles(member.getRoles(),
                        rolesRemoved, rolesAdded);
                if (!(member.getRoles().equals(newRoles))) {
                    callback.onMemberRolesChanged(member.getEntityId(), member.getPersonId(), newRoles,
                            member.getRoles(), options, eventCollector);
                }
            }
        }
    }

    @Override
    public void onMemberRolesChanged(final EntityId entityId, final PersonId personId,
            final ImmutableSet<EntityMemberRole> newRoles, final ImmutableSet<EntityMemberRole> oldRoles,
            final MemberChangeOptions options, final ServerEventCollector eventCollector) {
        // notify others
        for (final EntityMembershipUpdateHandler handler : _entityMembershipUpdateHandlers) {
            // Handlers get the person's complete new role set, not just the difference.
            handler.onEntityMembershipChange(entityId, personId, newRoles);
        }

        // Repeats the equality test made in handleRolesChanged, for callers that reach this method
        // by another path.
        if (!newRoles.equals(oldRoles)) {
            eventCollector.add(new EntityMemberRolesChangedEvent(personId, entityId, newRoles, oldRoles));
        }

        // log admin / co-admin change
        final boolean isAdmin = EntityMemberRoles.isAdmin(newRoles);
        final boolean wasAdmin = EntityMemberRoles.isAdmin(oldRoles);
        final boolean isCoAdmin = EntityMemberRoles.isCoAdmin(newRoles);
        final boolean wasCoAdmin = EntityMemberRoles.isCoAdmin(oldRoles);
        // Any flip of the admin flag or the co-admin flag, in either direction, is logged. For
        // example, MEMBER to MEMBER plus CO_ADMIN flips the co-admin flag.
        if (isCoAdmin != wasCoAdmin || isAdmin != wasAdmin) {
            eventCollector.add(new EntityAdminChangedEvent(entityId, personId, newRoles, oldRoles));
        }

        // log membership status change
        final boolean isParticipant = EntityMemberRoles.isShownAsMember(newRoles);
        final boolean wasParticipant = EntityMemberRoles.isShownAsMember(oldRoles);
        // Only entering or leaving visible membership counts. A NewMembershipEvent is added only
        // when entering, and carries the change options.
        if (isParticipant != wasParticipant) {
            eventCollector.add(new EntityMembershipChangedEvent(entityId,
                    ImmutableSetMultimap.<PersonId, EntityMemberRole> builder().putAll(personId, newRoles).build(),
                    ImmutableSetMultimap.<PersonId, EntityMemberRole> builder().putAll(personId, oldRoles).build(),
                    options.isBulk()));
            if (isParticipant) {
                eventCollector.add(new NewMembershipEvent(entityId, personId, options));
            }
        }

        // Join-request and invitation checks run after the membership events, so the events are
        // queued in that order.
        checkJoinRequests(entityId, personId, newRoles, oldRoles, options, eventCollector);

        checkInvitations(entityId, personId, newRoles, oldRoles, eventCollector);

        // Every role change for the person ends with this event.
        eventCollector.add(new PersonUpdatedEvent(personId));
    }

    private void checkJoinRequests(final EntityId entityId, final PersonId personId,
            final ImmutableSet<EntityMemberRole> newRoles, final ImmutableSet<EntityMemberRole> oldRoles,
            final MemberChangeOptions options, final ServerEventCollector eventCollector) {
        // A join request that disappears means it was answered. The processed event reports the
        // actor from the options, whether the person is now a member, and the mail setting. A
        // request that appears yields a new-request event.
        final boolean hadSentJoinRequest = EntityMemberRoles.hasSentJoinRequest(oldRoles);
        final boolean newSentJoinRequest = EntityMemberRoles.hasSentJoinRequest(newRoles);
        if (hadSentJoinRequest && !newSentJoinRequest) {
            eventCollector.add(new EntityJoinRequestProcessedEvent(entityId, options.getActor(personId), personId,
                    EntityMemberRoles.isMember(newRoles), options.isSendMailNotification()));
        }
        if (!hadSentJoinRequest && newSentJoinRequest) {
            eventCollector.add(new NewEntityJoinRequestEvent(personId, entityId));
        }
    }

    private void checkInvitations(final EntityId entityId, final PersonId personId,
            final ImmutableSet<EntityMemberRole> newRoles, final ImmutableSet<EntityMemberRole> oldRoles,
            final ServerEventCollector eventCollector) {
        // Only an invitation that disappears triggers an event. It counts as a rejection when
        // either rejected role is now present, and as a withdrawal otherwise.
        final boolean isInvited = EntityMemberRoles.isInvited(newRoles);
        final boolean wasInvited = EntityMemberRoles.isInvited(oldRoles);
        if (wasInvited && !isInvited) {
            if (!EntityMemberRoles.hasRejected(newRoles) && !EntityMemberRoles.hasRejectedEventInvitation(newRoles)) {
                eventCollector.add(new EntityInvitationWithdrawnEvent(personId, entityId));
            } else {
                eventCollector.add(new EntityInternalInvitationRejectedEvent(personId, entityId));
            }
        }
    }
}
