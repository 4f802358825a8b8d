/*
 * Manages the admin and co-admin roles of entity members: reads go through the read-write data
 * service, and every role change goes through EntityMemberService.updateMemberRoles as a pair of
 * roles to remove and roles to add. Each change is paired with a ServerEventCollector. Public
 * entry points either fire events immediately or collect them and fire them on the event bus after
 * the work is done, while overloads that take a collector leave firing to the caller. Multi-step
 * changes, such as handing over the admin role or moving admin rights to the default admin person
 * from Settings, run inside a transaction through TransactionHelper.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.business.events.util.ImmediatelyFiringServerEventCollector;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.business.EntityMemberReadWriteDataService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.AdminRoleForEntitiesException;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.MakeCoAdminStatusKey;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service
@ParametersAreNonnullByDefault
public class EntityAdministrationWorkflowServiceImpl implements ServerEventHandler, EntityAdministrationWorkflowService {

    private final EntityService _entityService;

    private final Settings _settings;

    private final TransactionHelper _transactionHelper;

    private final ProfileTeaserService _profileTeaserService;

    private final JCEventBus _eventBus;

    private final EntityConfigService _entityConfig;

    private final EntityMemberService _entityMemberService;

    private final EntityMemberReadWriteDataService _entityMemberReadWriteDataService;

    @Autowired
    public EntityAdministrationWorkflowServiceImpl(final EntityService entityService, final Settings settings,
            final TransactionHelper transactionHelper, final ProfileTeaserService profileTeaserService, final JCEventBus eventBus,
            final EntityConfigService entityConfig, final EntityMemberService entityMemberService, final EntityMemberReadWriteDataService entityMemberReadWriteDataService) {
        _entityService = entityService;
        _settings = settings;
        _transactionHelper = transactionHelper;
        _profileTeaserService = profileTeaserService;
        _eventBus = eventBus;
        _entityConfig = entityConfig;
        _entityMemberService = entityMemberService;
        _entityMemberReadWriteDataService = entityMemberReadWriteDataService;
    }

    /**
     * Returns the calling user's join requests across the entity types, in the order the entity
     * config gives them.
     */
    @Override
    public ImmutableList<EntityMemberWithPerson> getJoinRequestsForUser(final AuthorizationCheckContextWithUserId authorizationContext) {
        final PersonId personId = authorizationContext.getUserId();
        return _entityMemberReadWriteDataService.getJoinRequests(personId, _entityConfig.getOrderedEntityTypes());
    }

    /**
     * Lists the single admin first and then the co-admins sorted by short name, and applies offset
     * and limit only to this combined list, so offset 0 with limit 1 yields the admin when the
     * admin is active.
     */
    @Override
    public ListAndCount<PersonTeaserModel> getActiveAdminsByEntityId(final EntityId entityId, final int offset, final int limit,
            final AuthorizationCheckContextWithLocale authCtx) {
        final List<PersonTeaserModel> result = new ArrayList<>();
        final EntityMember admin = getAdmin(entityId);
        if (admin != null) {
            // The admin's activity is judged by the teaser, so an admin without a teaser is left
            // out.
            final PersonTeaserModel adminTeaser = _profileTeaserService.getPersonTeaserById(admin.getPersonId(), authCtx);
            // admin is active. Add it to the result
            if (adminTeaser != null && adminTeaser.isActive()) {
                result.add(adminTeaser);
            }
        }
        // Co-admins are filtered by the member's own active flag before teasers are fetched,
        // unlike the admin, who is checked through the teaser.
        final ImmutableSet<PersonId> coAdminIds = EntityMemberUtil.transformToPersonIdSet(FluentIterable.from(getDirectCoAdmins(entityId))
                .filter(EntityMemberWithPerson.IS_ACTIVE));
        final Map<PersonId, PersonTeaserModel> coAdminsMap = _profileTeaserService.getPersonTeasersByIds(coAdminIds, authCtx);
        final List<PersonTeaserModel> coAdmins = new ArrayList<>(coAdminsMap.values());
        // The teaser map's values have no defined order, so they are sorted by short name with
        // String.compareTo, which is case-sensitive: "Zoe" sorts before "adam".
        Collections.sort(coAdmins, new Comparator<PersonTeaserModel>() {
            @Override
            public int compare(final PersonTeaserModel o1, final PersonTeaserModel o2) {
                final String n1 = o1.getShortName();
                final String n2 = o2.getShortName();
                return n1.compareTo(n2);
            }
        });
        result.addAll(coAdmins);
        return CollectionUtil.nullSafeListAndCount(result, offset, limit);
    }

    /**
     * Finds the entities where the user holds ADMIN, then resolves them to infos through the
     * entity service's ordered lookup.
     */
    @Override
    public List<EntityInfo> getAdminEntities(final PersonId userId, final AuthorizationCheckContextWithLocale authorizationContext) {
        final ImmutableSet<EntityId> entityIds = getAdminEntityIds(userId);
        return _entityService.getInfosByIdsOrdered(entityIds, authorizationContext);
    }

    @Override
    public Iterable<EntityMemberWithPerson> getDirectCoAdmins(final EntityId entityId) {
        final ImmutableList<EntityMemberWithPerson> members = _entityMemberReadWriteDataService.getEntityMemberByEntityId(entityId);
        return EntityMemberUtil.filterByRoles(members, EntityMemberRole.CO_ADMIN);
    }

    /**
     * Maps each requested entity to the person ids holding ADMIN or CO_ADMIN. Entities without
     * such members have no key, and the set multimap collapses a person listed twice under one
     * entity.
     */
    @Override
    public ImmutableSetMultimap<EntityId, PersonId> getDirectAdminsAndCoAdmins(final Set<EntityId> entityIds) {
        final ImmutableListMultimap<EntityId, EntityMemberWithPerson> byEntityIds = _entityMemberReadWriteDataService.getByEntityIds(entityIds);
        final Multimap<EntityId, EntityMemberWithPerson> filtered =
                Multimaps.filterValues(byEntityIds, EntityMemberUtil.composeRoleFilterPredicate(EntityMemberRoles.ADMIN_OR_COADMIN));
        return ImmutableSetMultimap.copyOf(Multimaps.transformValues(filtered, EntityMember.GET_PERSON_ID));
    }

    /**
     * Returns the first member with the ADMIN role in the data service's list order, or null when
     * the entity has none.
     */
    @Override
    public EntityMember getAdmin(final EntityId id) {
        final ImmutableList<EntityMemberWithPerson> members = _entityMemberReadWriteDataService.getEntityMemberByEntityId(id);
        return Iterables.getFirst(EntityMemberUtil.filterByRoles(members, EntityMemberRole.ADMIN), null);
    }

    @Override
    public void deleteCoAdmins(final EntityId entityId, final ImmutableSet<PersonId> persons) {
        _entityMemberService.updateMemberRoles(entityId, persons, ImmutableSet.of(EntityMemberRole.CO_ADMIN), EntityMemberRoles.EMPTY,
                new ImmediatelyFiringServerEventCollector(_eventBus), MemberChangeOptions.buildDefault(), null);
    }

    @Override
    public void deleteCoAdmins(final Set<EntityId> entityIds, final PersonId personId) {
        deleteCoAdmins(entityIds, personId, new ImmediatelyFiringServerEventCollector(_eventBus), MemberChangeOptions.buildDefault());
    }

    @Override
    public void deleteCoAdmins(final Set<EntityId> entityIds, final PersonId personId, final ServerEventCollector eventCollector,
            final MemberChangeOptions options) {
        _entityMemberService.updateMemberRoles(entityIds, personId, ImmutableSet.of(EntityMemberRole.CO_ADMIN), EntityMemberRoles.EMPTY,
                eventCollector, options, null);
    }

    @Override
    public void grantMemberToAdmin(final EntityId id, final PersonId personId, final MemberChangeOptions options) {
        final CollectingServerEventCollector collector = new CollectingServerEventCollector();
        grantMemberToAdmin(id, personId, options, collector);
        collector.fireEvents(_eventBus);
    }

    @Override
    public void grantMemberToAdmin(final EntityId entityId, final PersonId personId, final MemberChangeOptions options,
            final ServerEventCollector eventCollector) {
        final EntityMember member = _entityMemberService.getMemberByPersonIdAndEntityId(personId, entityId);
        if (member == null || !EntityMemberUtil.isAdmin(member)) {
            final ImmutableSet<EntityMemberRole> currentRoles = member != null ? member.getRoles() : EntityMemberRoles.EMPTY;
            // Target roles are the current roles with the whole member-status group replaced by
            // ADMIN; roles outside that group carry over.
            final ImmutableSet<EntityMemberRole> targetRoles =
                    EntityMemberRoles.replaceRoles(currentRoles, EntityMemberRoles.ALL_MEMBER_STATUS, ImmutableSet.of(EntityMemberRole.ADMIN));

            // The two set differences turn target roles into a delta. For example, current {S, X}
            // and target {ADMIN, X}, with S a member-status role, give remove {S} and add {ADMIN},
            // and X is not touched.
            final Set<EntityMemberRole> rolesToRemove = Sets.difference(currentRoles, targetRoles);
            final Set<EntityMemberRole> rolesToAdd = Sets.difference(targetRoles, currentRoles);
            _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
                @Override
                protected void doInTransactionWithoutResult(final TransactionStatus status) {
                    // The previous admin must be read before the promotion; read afterwards,
                    // getAdmin could return the newly promoted person instead.
                    final EntityMember oldAdmin = getAdmin(entityId);

                    _entityMemberService.updateMemberRoles(entityId, ImmutableSet.of(personId), rolesToRemove, rolesToAdd, eventCollector,
                            options, null);

                    if (oldAdmin != null) {
                        // The previous admin loses ADMIN and gets CO_ADMIN only when the options
                        // ask for it; otherwise no role is added.
                        _entityMemberService.updateMemberRoles(entityId, ImmutableSet.of(oldAdmin.getPersonId()), ImmutableSet
                                .of(EntityMemberRole.ADMIN), options.makeOldAdminCoAdmin() ? ImmutableSet.of(EntityMemberRole.CO_ADMIN)
                                : EntityMemberRoles.EMPTY, eventCollector, options, null);
                    }
                }
            });
        }
    }

    @Override
    public void transferAdminRightsToDefaultAdmin(final EntityId entityId, final PersonId personId, final MemberChangeOptions options)
            throws AdminRoleForEntitiesException {
        final EntityMember member = _entityMemberService.getMemberByPersonIdAndEntityId(personId, entityId);
        if (member != null) {
            transferAdminRightsToDefaultAdmin(member, options);
        }
    }

    @Override
    public void transferAdminRightsToDefaultAdmin(final EntityMember member, final MemberChangeOptions options)
            throws AdminRoleForEntitiesException {
        if (EntityMemberUtil.isAdmin(member)) {
            final CollectingServerEventCollector serverEvents = new CollectingServerEventCollector();
            transferAdminRightsToDefaultAdmin(ImmutableSet.of(member.getEntityId()), options, serverEvents);
            serverEvents.fireEvents(_eventBus);
        }
    }

    @Override
    public void makeCoAdminWithMeAsAdminFallback(final EntityId entityId, final Set<PersonId> newCoAdmins,
            final AuthorizationCheckContextWithUserId authCtx) {
        authCtx.check(entityId, StaticEntityAction.ENTITY_MAKE_COADMIN);

        // The keys of the person-to-entity multimap are the persons holding ADMIN in this entity.
        final ImmutableSet<PersonId> admins = _entityMemberService.getPersonIdsByEntityIdAndMemberRoles(ImmutableSet.of(entityId),
                ImmutableSet.of(EntityMemberRole.ADMIN)).keySet();

        final Set<PersonId> personsToUpdate = new HashSet<>(newCoAdmins);
        final boolean currentUserIsAdmin = admins.contains(authCtx.getUserId());
        if (currentUserIsAdmin) {
            // remove current user from all updates so they keep their admin role
            personsToUpdate.remove(authCtx.getUserId());
        }

        // if there are members who are currently admins in the list of new coAdmins, make sure that the user is in fact allowed to make
        // such a change
        final Sets.SetView<PersonId> depromoteAdmins = Sets.intersection(admins, personsToUpdate);
        // Demoting an existing admin is allowed only to callers who also pass the make-admin
        // check.
        if (!depromoteAdmins.isEmpty()) {
            authCtx.check(entityId, StaticEntityAction.ENTITY_MAKE_ADMIN);
        }

        final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
        // Clears all member-status, admin and co-admin roles from each listed person and adds
        // CO_ADMIN, which is what removes ADMIN from demoted admins.
        _entityMemberService.updateMemberRoles(entityId, personsToUpdate,
                Sets.union(EntityMemberRoles.ALL_MEMBER_STATUS, EntityMemberRoles.ADMIN_OR_COADMIN),
                ImmutableSet.of(EntityMemberRole.CO_ADMIN), eventCollector, MemberChangeOptions.buildDefaultWith(authCtx), null);

        // if there are admins in the coAdmin list and the current user is not admin, add the user as admin
        if (!depromoteAdmins.isEmpty() && !currentUserIsAdmin) {
            // This call fires its own events when it finishes, so they reach the bus before the
            // co-admin events collected above.
            grantMemberToAdmin(entityId, authCtx.getUserId(), MemberChangeOptions.buildDefaultWith(authCtx));
        }

        eventCollector.fireEvents(_eventBus);
    }

    @Override
    public ImmutableMap<MakeCoAdminStatusKey, Integer> grantMembersToCoAdmin(final EntityId entityId, final Set<PersonId> personIds,
            final MemberChangeOptions options) {
        final ImmutableSet<PersonId> currentAdmins = _entityMemberService.getPersonIdsByEntityIdAndMemberRoles(ImmutableSet.of(entityId),
                EntityMemberRoles.ADMIN_OR_COADMIN).keySet();

        final Sets.SetView<PersonId> nonAdmins = Sets.difference(personIds, currentAdmins);
        final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
        _entityMemberService.updateMemberRoles(entityId, nonAdmins, EntityMemberRoles.ALL_MEMBER_STATUS, ImmutableSet
                .of(EntityMemberRole.CO_ADMIN), eventCollector, options, null);
        eventCollector.fireEvents(_eventBus);

        return ImmutableMap.of(MakeCoAdminStatusKey.STATUS_CHANGED, Integer
                .valueOf(nonAdmins.size()), MakeCoAdminStatusKey.WAS_ADMIN_OR_COADMIN, Integer.valueOf(Sets
                .intersection(currentAdmins, personIds).size()));
    }

    @Override
    public PersonTeaserModel getPersonForAdminRightsTransfer(final AuthorizationCheckContextWithLocale authCtx) {
        final PersonId personId = _settings.getPersonIdForAdminTransfer();
        if (personId != null) {
            return _profileTeaserService.getPersonTeaserById(personId, authCtx);
        }
        return null;
    }

    @Nonnull
    private ImmutableSet<EntityId> getAdminEntityIds(final PersonId memberId) {
        return EntityMemberUtil.transformToEntityIdSet(EntityMemberUtil.filterByRoles(_entityMemberReadWriteDataService
                .getEntityMembersByPersonId(memberId), EntityMemberRole.ADMIN));
    }

    @Override
    public void transferAdminRightsToDefaultAdmin(final PersonId personId, final MemberChangeOptions options)
            throws AdminRoleForEntitiesException {
        final CollectingServerEventCollector serverEvents = new CollectingServerEventCollector();

        transferAdminRightsToDefaultAdmin(EntityMemberUtil.transformToEntityIdSet(EntityMemberUtil.filterByRoles(_entityMemberService
                .getEntityMembershipsByPersonId(personId), EntityMemberRole.ADMIN)), options, serverEvents);
        serverEvents.fireEvents(_eventBus);
    }

    @Override
    public void transferAdminRightsToDefaultAdmin(final ImmutableSet<EntityId> entityIds, final MemberChangeOptions options,
            final ServerEventCollector serverEvents) throws AdminRoleForEntitiesException {
        if (!entityIds.isEmpty()) {
            final PersonId personForAdminRights = _settings.getPersonIdForAdminTransfer();
            if (personForAdminRights == null) {
                // Every requested entity is reported, even though their current admins were not
                // looked up.
                throw new AdminRoleForEntitiesException(entityIds);
            }

            // Events are buffered here and handed to the caller's collector only after the
            // transaction callback returns, so a failed transfer adds no events.
            final CollectingServerEventCollector internalEventCollector = new CollectingServerEventCollector();
            _transactionHelper.doInTransaction(new TransactionCallbackWithoutResult() {

                @Override
                protected void doInTransactionWithoutResult(final TransactionStatus ts) {
                    // Keyed by person, so each current admin gets one update covering all of their
                    // entities; for example, P as admin of E1 and E2 gets one call that removes
                    // ADMIN on {E1, E2}.
                    final ImmutableSetMultimap<PersonId, EntityId> currentAdmins = _entityMemberService.getPersonIdsByEntityIdAndMemberRoles(
                            entityIds, ImmutableSet.of(EntityMemberRole.ADMIN));

                    for (final Map.Entry<PersonId, Collection<EntityId>> entry : currentAdmins.asMap().entrySet()) {
                        _entityMemberService.updateMemberRoles(ImmutableSet.copyOf(entry.getValue()), entry.getKey(), ImmutableSet
                                .of(EntityMemberRole.ADMIN), EntityMemberRoles.EMPTY, internalEventCollector, options, null);
                    }

                    // Runs after the removals, so the default person ends as the only admin of
                    // each entity, with their other administration roles removed first. If they
                    // were already admin, they lose ADMIN and regain it.
                    _entityMemberService.updateMemberRoles(entityIds, personForAdminRights, EntityMemberRoles.ALL_ADMINISTRATION_STATUS,
                            ImmutableSet.of(EntityMemberRole.ADMIN), internalEventCollector, options, null);
                }

            });
            for (final ServerEvent event : internalEventCollector.getEvents()) {
                serverEvents.add(event);
            }
        }
    }
}
