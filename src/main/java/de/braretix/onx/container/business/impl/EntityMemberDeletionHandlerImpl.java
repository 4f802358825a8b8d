/*
 * Removes the entity memberships of deleted profiles as part of a cascade delete. It reads all
 * memberships of the matching persons and writes empty roles for them in one batch. It then raises
 * role-change events and hands admin rights on affected entities to the default admin. Both of
 * these steps share a single event collector and one set of options that turns off email
 * notifications. The collected events are passed to the deletion context only after both steps
 * have run.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.business.EntityMemberDeletionHandler;
import de.braretix.onx.container.business.EntityMemberReadDataService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityMemberWriteDataService;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.MemberChangeOptions;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;

import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntityMemberDeletionHandlerImpl implements EntityMemberDeletionHandler {

    @Autowired
    private EntityMemberService _entityMemberService;

    @Autowired
    private EntityAdministrationWorkflowService _entityAdministrationService;

    @Autowired
    private EntityMemberWriteDataService _entityMemberWriteDataService;

    @Autowired
    private EntityMemberReadDataService _entityMemberReadDataService;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
        // Only the ProfileId elements of parentIds are handled, and any other ItemId kinds are
        // skipped. If none are present, the filtered view is empty and handleProfileDeletions does
        // nothing.
        handleProfileDeletions(Iterables.filter(parentIds, ProfileId.class), deletionContext);
    }

    /**
     * Removes all entity memberships of the given profiles and transfers their admin rights to the default admin.
     */
    private void handleProfileDeletions(final @Nonnull Iterable<ProfileId> profileIds, final DeletionContext deletionContext) {
        // Built once and passed to both the role-change notification and the admin transfer, so
        // neither step sends email.
        final MemberChangeOptions noNotifications = MemberChangeOptions.builder().disableEmailNotification().build();
        // business logic: find all entities that this profile has membership in,
        // remove the membership, send notification about removal  and
        // transfer admin rights
        if (!CollectionUtil.isEmpty(profileIds)) {
            // find all memberships and remove them
            final Iterable<PersonId> personIds = Iterables.transform(profileIds, ProfileId.TO_PERSON_ID);
            // Memberships are read before any roles are written, so this result still holds the
            // old roles, including ADMIN. The multimap is keyed by person, and one person can map
            // to several memberships.
            final ImmutableListMultimap<PersonId, EntityMemberWithEntityType> membershipsToRemove =
                    _entityMemberReadDataService.getByPersonIds(ImmutableSet.copyOf(personIds));

            // Flattens the memberships of all persons into one collection. The entity id set, the
            // notifications and the ADMIN filter used for the rights transfer all work from this
            // one snapshot.
            final ImmutableCollection<EntityMemberWithEntityType> members = membershipsToRemove.values();
            // Writes EMPTY roles in a single call, using the entity ids taken from the memberships
            // and the person ids from the multimap keys.
            _entityMemberWriteDataService.persistMemberRoles(EntityMemberUtil.transformToEntityIdSet(members),
                membershipsToRemove.keySet(), EntityMemberRoles.EMPTY);

            // Events from the notification and the admin transfer are collected here rather than
            // added straight to the deletion context.
            final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
            // The notification receives the old memberships together with EMPTY as the new roles.
            _entityMemberService.notifyRoleChangeAfterBatchUpdate(members, EntityMemberRoles.EMPTY, noNotifications,
                eventCollector);

            // transfer admin rights for the entities in which the user was admin
            _entityAdministrationService.transferAdminRightsToDefaultAdmin(EntityMemberUtil.transformToEntityIdSet(
                EntityMemberUtil.filterByRoles(members, EntityMemberRole.ADMIN)), noNotifications, eventCollector);

            // Copies every collected event into the deletion context, in the order the collector
            // returns them.
            for (ServerEvent serverEvent : eventCollector.getEvents()) {
                deletionContext.addServerEvent(serverEvent);
            }
        }
    }
}
