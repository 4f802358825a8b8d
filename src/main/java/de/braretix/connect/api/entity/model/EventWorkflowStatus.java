package de.braretix.connect.api.entity.model;

/**
 * Where a person stands in the attendance workflow of an event. NONE for persons without an event
 * role and for entities that are no events.
 */
public enum EventWorkflowStatus {
    ATTENDING,
    NOT_ATTENDING,
    MAYBE_ATTENDING,
    ON_WAITINGLIST,
    INVITED,
    REJECTED_INVITATION,
    NONE
}
