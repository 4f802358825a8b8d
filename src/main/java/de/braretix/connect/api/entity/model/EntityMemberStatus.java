/*
 * Holds a person's event, member and administrative status plus the actions allowed on them, and
 * turns a requested status into calls on a MemberStateTransitions object. transitionTo checks the
 * administrative part first, then runs the membership step and after it the event step. Each step
 * does nothing when its part is unchanged and throws IllegalArgumentApiException for a change it
 * has no call for. Whether the request comes from an editor decides which calls are allowed.
 */
package de.braretix.connect.api.entity.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;

import de.braretix.api.connect.common.exception.IllegalArgumentApiException;
import de.braretix.connect.api.entity.controller.EntityController;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The status of a person in an entity in its three workflows (event attendance, membership,
 * administration) and the actions the viewing editor may take on it.
 */
@ParametersAreNonnullByDefault
public class EntityMemberStatus {

    private final EventWorkflowStatus _eventStatus;
    private final MemberWorkflowStatus _memberStatus;
    private final AdministrativeWorkflowStatus _administrativeStatus;
    private final ImmutableSet<EntityAction> _allowedActions;

    @JsonCreator
    public EntityMemberStatus(@Nullable @JsonProperty("eventStatus") EventWorkflowStatus eventStatus,
                              @Nullable @JsonProperty("memberStatus") MemberWorkflowStatus memberStatus,
                              @Nullable @JsonProperty("administrativeStatus") AdministrativeWorkflowStatus administrativeStatus,
                              @Nullable @JsonProperty("allowedActions") ImmutableSet<EntityAction> allowedActions) {
        // Missing parts default to NONE, so a JSON body that omits eventStatus reads as no event
        // status and the getters never return null.
        _eventStatus = eventStatus == null ? EventWorkflowStatus.NONE : eventStatus;
        _memberStatus = memberStatus == null ? MemberWorkflowStatus.NONE : memberStatus;
        _administrativeStatus = administrativeStatus == null ? AdministrativeWorkflowStatus.NONE : administrativeStatus;
        // An absent allowedActions becomes an empty set rather than null.
        _allowedActions = allowedActions == null ? ImmutableSet.of() : allowedActions;
    }

    @Nonnull
    public EventWorkflowStatus getEventStatus() {
        return _eventStatus;
    }

    @Nonnull
    public MemberWorkflowStatus getMemberStatus() {
        return _memberStatus;
    }

    @Nonnull
    public AdministrativeWorkflowStatus getAdministrativeStatus() {
        return _administrativeStatus;
    }

    @Nonnull
    public ImmutableSet<EntityAction> getAllowedActions() {
        return _allowedActions;
    }

    /**
     * Runs the workflow steps that lead from this status to the target status: first the
     * membership, then the event attendance. The administrative status cannot be changed this way.
     * A change no workflow step leads to is rejected.
     */
    public void transitionTo(EntityController.MemberStateTransitions transitions, EntityMemberStatus target) {
        // Checked before any transition runs, so a request changing, for example, ADMIN to NONE
        // fails before any membership or event call is made.
        if (target.getAdministrativeStatus() != _administrativeStatus) {
            throw new IllegalArgumentApiException("The administrative status cannot be changed: " + _administrativeStatus
                    + " -> " + target.getAdministrativeStatus());
        }
        // The membership step always runs before the event step; a request changing both parts
        // triggers calls in that order.
        transitionMembership(transitions, target.getMemberStatus());
        transitionEvent(transitions, target.getEventStatus());
    }

    /**
     * The steps other than accepting and declining a join request act for the logged-in user, so
     * an editor changing another person's status can only answer that person's join request.
     */
    private void transitionMembership(EntityController.MemberStateTransitions transitions, MemberWorkflowStatus target) {
        if (target == _memberStatus) {
            return;
        }
        // For example, self with INVITED to MEMBER calls acceptInvitation, an editor with
        // JOIN_REQUEST_SENT to MEMBER calls acceptJoinRequest, and self from any other status
        // calls joinEntity. An editor asking for MEMBER from NONE is rejected.
        switch (target) {
            case MEMBER:
                if (_memberStatus == MemberWorkflowStatus.INVITED && !transitions.isTriggeredByEditor()) {
                    transitions.acceptInvitation();
                } else if (_memberStatus == MemberWorkflowStatus.JOIN_REQUEST_SENT && transitions.isTriggeredByEditor()) {
                    transitions.acceptJoinRequest();
                } else if (!transitions.isTriggeredByEditor()) {
                    transitions.joinEntity();
                } else {
                    throw invalidTransition(_memberStatus, target);
                }
                return;
            // Requesting to join reuses joinEntity and is open only to the person themselves.
            case JOIN_REQUEST_SENT:
                if (transitions.isTriggeredByEditor()) {
                    throw invalidTransition(_memberStatus, target);
                }
                transitions.joinEntity();
                return;
            // Both targets go through leaveMembership, which picks its call from the current
            // status, not from which of the two targets was asked.
            case REJECTED:
            case NONE:
                leaveMembership(transitions, target);
                return;
            // INVITED and UNDECIDED cannot be requested as targets.
            default:
                throw invalidTransition(_memberStatus, target);
        }
    }

    /**
     * Only a join request can be answered by an editor; invitations and memberships are given up
     * by the member alone.
     */
    private void leaveMembership(EntityController.MemberStateTransitions transitions, MemberWorkflowStatus target) {
        // The editor guard runs before the switch, so an editor can only move a pending join
        // request to REJECTED or NONE.
        if (transitions.isTriggeredByEditor() && _memberStatus != MemberWorkflowStatus.JOIN_REQUEST_SENT) {
            throw invalidTransition(_memberStatus, target);
        }
        switch (_memberStatus) {
            case INVITED:
                transitions.rejectInvitation();
                return;
            case JOIN_REQUEST_SENT:
                if (transitions.isTriggeredByEditor()) {
                    transitions.declineJoinRequest();
                } else {
                    transitions.withdrawJoinRequest();
                }
                return;
            case MEMBER:
                transitions.leaveEntity();
                return;
            // Current NONE, REJECTED or UNDECIDED has nothing to leave; for example, UNDECIDED to
            // NONE throws.
            default:
                throw invalidTransition(_memberStatus, target);
        }
    }

    /**
     * The event step accepts no editor change at all; only the person themselves can answer.
     */
    private void transitionEvent(EntityController.MemberStateTransitions transitions, EventWorkflowStatus target) {
        if (target == _eventStatus) {
            return;
        }
        if (transitions.isTriggeredByEditor()) {
            throw invalidTransition(_eventStatus, target);
        }
        // For example, MAYBE_ATTENDING to ATTENDING calls attendEvent. The targets ON_WAITINGLIST,
        // INVITED and NONE cannot be requested and throw.
        switch (target) {
            case ATTENDING:
                transitions.attendEvent();
                return;
            case NOT_ATTENDING:
                transitions.dontAttendEvent();
                return;
            case MAYBE_ATTENDING:
                transitions.maybeAttendEvent();
                return;
            case REJECTED_INVITATION:
                transitions.eventRejectInvitation();
                return;
            default:
                throw invalidTransition(_eventStatus, target);
        }
    }

    /**
     * Returns the exception instead of throwing it, so callers write throw invalidTransition(...)
     * and the compiler sees each branch end. The message reads, for example, "Invalid status
     * transition: NONE -> MEMBER".
     */
    @Nonnull
    private static IllegalArgumentApiException invalidTransition(Enum<?> from, Enum<?> to) {
        return new IllegalArgumentApiException("Invalid status transition: " + from + " -> " + to);
    }

}
