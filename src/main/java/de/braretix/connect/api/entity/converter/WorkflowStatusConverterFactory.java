/*
 * Derives a person's status in the event, membership and administrative workflows from a set of
 * member roles, with one static method per workflow. Each method checks roles in a fixed order and
 * returns the first one found, ignoring roles of the other workflows. EntityActionConverter uses
 * the event result to hide an answer already given.
 */
package de.braretix.connect.api.entity.converter;

import de.braretix.connect.api.entity.model.AdministrativeWorkflowStatus;
import de.braretix.connect.api.entity.model.EventWorkflowStatus;
import de.braretix.connect.api.entity.model.MemberWorkflowStatus;
import de.braretix.onx.container.shared.model.EntityMemberRole;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Reads the status of a person in each workflow of an entity from the person's member roles. A
 * person holds at most one role per workflow; without one the status is NONE.
 */
@ParametersAreNonnullByDefault
public final class WorkflowStatusConverterFactory {

    private WorkflowStatusConverterFactory() {
    }

    /**
     * The order of checks decides the result if a set ever holds several event roles; for example,
     * {EVENT_IS_INVITED, EVENT_IS_ATTENDING} gives ATTENDING because attending is checked first.
     * An empty set falls through to NONE.
     */
    @Nonnull
    public static EventWorkflowStatus convertEventRoles(Set<EntityMemberRole> roles) {
        if (roles.contains(EntityMemberRole.EVENT_IS_ATTENDING)) {
            return EventWorkflowStatus.ATTENDING;
        }
        if (roles.contains(EntityMemberRole.EVENT_IS_NOT_ATTENDING)) {
            return EventWorkflowStatus.NOT_ATTENDING;
        }
        if (roles.contains(EntityMemberRole.EVENT_IS_MAYBE_ATTENDING)) {
            return EventWorkflowStatus.MAYBE_ATTENDING;
        }
        if (roles.contains(EntityMemberRole.EVENT_IS_ON_WAITINGLIST)) {
            return EventWorkflowStatus.ON_WAITINGLIST;
        }
        if (roles.contains(EntityMemberRole.EVENT_IS_INVITED)) {
            return EventWorkflowStatus.INVITED;
        }
        if (roles.contains(EntityMemberRole.EVENT_HAS_REJECTED_INVITATION)) {
            return EventWorkflowStatus.REJECTED_INVITATION;
        }
        return EventWorkflowStatus.NONE;
    }

    /**
     * MEMBER is checked before the pending states, so {HAS_INVITATION, MEMBER} yields MEMBER. An
     * empty set, or one holding only event or admin roles, yields NONE.
     */
    @Nonnull
    public static MemberWorkflowStatus convertMemberRoles(Set<EntityMemberRole> roles) {
        if (roles.contains(EntityMemberRole.MEMBER)) {
            return MemberWorkflowStatus.MEMBER;
        }
        if (roles.contains(EntityMemberRole.HAS_INVITATION)) {
            return MemberWorkflowStatus.INVITED;
        }
        if (roles.contains(EntityMemberRole.HAS_SENT_JOINREQUEST)) {
            return MemberWorkflowStatus.JOIN_REQUEST_SENT;
        }
        if (roles.contains(EntityMemberRole.HAS_REJECTED)) {
            return MemberWorkflowStatus.REJECTED;
        }
        if (roles.contains(EntityMemberRole.IS_UNDECIDED)) {
            return MemberWorkflowStatus.UNDECIDED;
        }
        return MemberWorkflowStatus.NONE;
    }

    /**
     * ADMIN outranks CO_ADMIN when both are present; any other roles give NONE.
     */
    @Nonnull
    public static AdministrativeWorkflowStatus convertAdministrativeRoles(Set<EntityMemberRole> roles) {
        if (roles.contains(EntityMemberRole.ADMIN)) {
            return AdministrativeWorkflowStatus.ADMIN;
        }
        if (roles.contains(EntityMemberRole.CO_ADMIN)) {
            return AdministrativeWorkflowStatus.CO_ADMIN;
        }
        return AdministrativeWorkflowStatus.NONE;
    }
}
