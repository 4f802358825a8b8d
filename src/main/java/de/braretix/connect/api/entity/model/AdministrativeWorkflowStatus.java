package de.braretix.connect.api.entity.model;

/**
 * Whether a person administers an entity.
 */
public enum AdministrativeWorkflowStatus {
    ADMIN,
    CO_ADMIN,
    NONE
}
