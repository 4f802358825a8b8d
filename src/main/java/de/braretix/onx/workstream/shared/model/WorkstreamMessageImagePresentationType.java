package de.braretix.onx.workstream.shared.model;

/**
 * The two image presentation choices for a workstream message: AUTHOR and ORIGIN.
 */
public enum WorkstreamMessageImagePresentationType {
    AUTHOR,
    ORIGIN;
}
