package de.braretix.connect.api.workstream.model;

/**
 * Whether a message is visible to everyone who can see its origin (PUBLIC), only to a restricted
 * audience (RESTRICTED), or whether the source did not say (UNDEFINED).
 */
public enum WorkstreamMessageVisibility {
    PUBLIC,
    RESTRICTED,
    UNDEFINED
}
