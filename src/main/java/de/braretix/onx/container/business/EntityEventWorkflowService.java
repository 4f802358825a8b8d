/*
 * Declares the event workflow. A participant changes their own status: attend, maybe, decline,
 * waiting list, leave or reject an invitation. A manager moves, removes or assigns roles for a set
 * of persons. Each operation takes the event id and an authorization context that carries the
 * acting user. Because the interface extends EntityMemberChangedCallback, an implementation also
 * receives member role changes. Parameters are non-null by default.
 */
package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.AddMemberResultKey;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityEventWorkflowService extends EntityMemberChangedCallback {

    void attendEvent(EntityId eventId, AuthorizationCheckContextWithUserId ctx);

    void maybeAttendEvent(EntityId eventId, AuthorizationCheckContextWithUserId ctx);

    void dontAttendEvent(EntityId eventId, AuthorizationCheckContextWithUserId ctx);

    void enlistOnEventWaitinglist(EntityId eventId, AuthorizationCheckContextWithUserId ctx);

    void leaveEvent(EntityId eventId, AuthorizationCheckContextWithUserId ctx);

    void rejectInvitationToEvent(EntityId eventId, AuthorizationCheckContextWithUserId ctx);

    /**
     * Overload that takes the caller's ServerEventCollector, so the events it raises join the
     * caller's collection.
     */
    void rejectInvitationToEvent(EntityId eventId, ServerEventCollector eventCollector,
            AuthorizationCheckContextWithUserId ctx);

    void managerMovePersonsToList(EntityId eventId, ImmutableSet<PersonId> personIds, EntityMemberRole newRole,
            AuthorizationCheckContextWithUserId ctx);

    void managerRemoveMovePersonsFromEvent(EntityId eventId, Set<PersonId> personIds, AuthorizationCheckContextWithUserId ctx);

    /**
     * The result is a multiset, so the same result key can occur several times within one call.
     */
    @Nonnull
    ImmutableMultiset<AddMemberResultKey> managerAssignRoleToPerson(EntityId eventId, Set<PersonId> personIds,
            EntityMemberRole newRole, AuthorizationCheckContextWithUserId ctx);

}
