package de.braretix.connect.api.entity.model;

/**
 * Where a person stands in the membership workflow of an entity. NONE for persons without a
 * membership role.
 */
public enum MemberWorkflowStatus {
    MEMBER,
    REJECTED,
    JOIN_REQUEST_SENT,
    INVITED,
    UNDECIDED,
    NONE
}
