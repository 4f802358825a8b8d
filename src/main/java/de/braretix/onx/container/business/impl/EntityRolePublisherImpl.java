/*
 * Publishes, through the person-role producer, which static roles each person gains or loses on an
 * entity, as a role name and entity id joined by a comma plus an added flag. The EventBus handlers
 * take member-role, membership, admin and reviewer change events and turn them into per-role
 * publications. Container roles are mapped to static roles through the inverse of
 * STATIC_ROLE_MAPPING. The three publishAll methods replay current DAO or service data with every
 * role marked as added. The class keeps no mutable state of its own, which is what lets the
 * handlers run concurrently.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Sets;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.authorization.business.Roles;
import de.braretix.onx.authorization.business.StaticPredefinedRole;
import de.braretix.onx.authorization.business.StaticRole;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityRolePublisher;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.events.EntityAdminChangedEvent;
import de.braretix.onx.container.business.events.EntityMemberRolesChangedEvent;
import de.braretix.onx.container.business.events.EntityMembershipChangedEvent;
import de.braretix.onx.container.business.events.EntityReviewerChangedEvent;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.integration.persistence.EntityMemberRoleDAO;
import de.braretix.onx.container.integration.persistence.model.DBEntityMemberIdAndRole;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.person.business.JustRolesKafkaProducer;

import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class EntityRolePublisherImpl implements ServerEventHandler, EntityRolePublisher {

    private final JustRolesKafkaProducer _personRolePublisher;
    private final EntityMemberRoleDAO _entityMemberRoleDAO;
    private final EntityDAO _entityDAO;
    private final EntityVersionService _entityVersionService;

    @Autowired
    public EntityRolePublisherImpl(@Nonnull final JustRolesKafkaProducer personRolePublisher,
            @Nonnull final EntityMemberRoleDAO entityMemberRoleDao, @Nonnull final EntityDAO entityDao,
            @Nonnull final EntityVersionService entityVersionService) {
        _personRolePublisher = personRolePublisher;
        _entityMemberRoleDAO = entityMemberRoleDao;
        _entityDAO = entityDao;
        _entityVersionService = entityVersionService;
    }


    /**
     * Every static role reachable from the old or the new roles is published once, flagged added
     * only when the new roles still grant it. For example, old roles mapping to {A,B} and new
     * roles mapping to {B,C} give A as removed and B and C as added. A role present on both sides
     * is published again as added.
     */
    private void publish(final PersonId personId, EntityId entityId, final Set<EntityMemberRole> newRoles,
            final Set<EntityMemberRole> oldRoles) {
        // For each entityMemberRole, we have to find out, which static roles are assigned to person and
        // for each of them publish the role change event

        // calculate all static roles the container role gives:
        final ImmutableSet<StaticRole> newStaticRoles = FluentIterable.from(newRoles)
                .transformAndConcat(Roles.STATIC_ROLE_MAPPING.inverse()::get).toSet();
        // find out all roles that are newly calculated or removed
        final ImmutableSet<StaticRole> allRoles = FluentIterable.from(oldRoles)
                .transformAndConcat(Roles.STATIC_ROLE_MAPPING.inverse()::get).append(newStaticRoles).toSet();

        // Membership is tested against newStaticRoles, so any role that only the old roles
        // produced goes out with added=false.
        allRoles.forEach((r) -> publish(personId, r, entityId, newStaticRoles.contains(r)));
    }

    private void publish(final PersonId personId, final StaticRole role, final EntityId entityId, final boolean added) {
        // The role key is the role name, a comma and the raw entity id, so "R" on entity 42
        // becomes "R,42".
        _personRolePublisher.publishRole(personId, role.getName() + "," + entityId.getId(), added);
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onEntityMemberRolesChangedEvent(final EntityMemberRolesChangedEvent ev) {
        publish(ev.getPersonId(), ev.getEntityId(), ev.getNewRoles(), ev.getOldRoles());
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onEntityMembershipChanged(final EntityMembershipChangedEvent ev) {
        // The union covers persons who only joined and persons who only left, so each gets a
        // publication for the roles they gained or lost.
        Sets.union(ev.getNewRoles().keySet(), ev.getOldRoles().keySet()).forEach(
                personId -> publish(personId, ev.getEntityId(), ev.getNewRoles().get(personId),
                        ev.getOldRoles().get(personId)));
    }


    @Subscribe
    @AllowConcurrentEvents
    public void onEntityAdminChanged(final EntityAdminChangedEvent ev) {
        publish(ev.getPersonId(), ev.getEntityId(), ev.getNewRoles(), ev.getOldRoles());
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onEntityReviewerChangedEvent(@Nonnull final EntityReviewerChangedEvent e) {
        // Only reviewers who hold a role after this event, as read from the version service, are
        // published as added.
        final EntityId entityId = e.getEntityId();
        ImmutableSet<PersonId> oldReviewersFromEvent = e.getOldReviewers();
        // When the event carries no old reviewers, the fallback is every possible reviewer of the
        // entity. Any of them who is not a current reviewer is then published as removed.
        final ImmutableSet<PersonId> oldReviewers = oldReviewersFromEvent != null ?
                oldReviewersFromEvent :
                _entityVersionService.getAllPossibleReviewers(ImmutableSet.of(entityId)).get(entityId);
        final ImmutableSet<PersonId> reviewers = _entityVersionService.getEntityVersionReviewer(
                ImmutableSet.of(entityId)).get(entityId);
        Sets.union(oldReviewers, reviewers).forEach(
                reviewer -> publish(reviewer, StaticPredefinedRole.ENTITY_VERSION_REVIEWER, entityId,
                        reviewers.contains(reviewer)));
    }

    @Override
    public int publishAllMemberRoles() {
        return _entityMemberRoleDAO.forAllEntityMemberRoles(this::publishEntityMemberRow);
    }

    private void publishEntityMemberRow(final DBEntityMemberIdAndRole row) {
        // The old roles are empty, so every static role derived from this row's single role is
        // published as added.
        publish(row.getPersonId(), row.getEntityId(), ImmutableSet.of(row.getRole()), ImmutableSet.of());
    }

    @Override
    public int publishAllEntityAssignees() {
        // Replays each entity/assignee pair as an added ENTITY_ASSIGNEE role. The int result is
        // whatever the DAO returns.
        return _entityDAO.forAllAssignedEntities((entityId, assigneeId) -> publish(assigneeId,
                StaticPredefinedRole.ENTITY_ASSIGNEE, entityId, true));
    }

    @Override
    public int publishAllEntityReviewers() {
        return _entityVersionService.forAllReviewers(
                (entityId, reviewer) -> publish(reviewer, StaticPredefinedRole.ENTITY_VERSION_REVIEWER, entityId,
                        true));
    }
}
