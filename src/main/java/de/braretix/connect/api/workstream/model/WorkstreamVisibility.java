/*
 * Immutable wrapper around one WorkstreamMessageVisibility value (PUBLIC, RESTRICTED or
 * UNDEFINED), set at construction and returned unchanged.
 */
package de.braretix.connect.api.workstream.model;

import javax.annotation.Nonnull;

/**
 * The visibility new messages of a workstream get.
 */
public class WorkstreamVisibility {

    private final WorkstreamMessageVisibility _visibility;


    public WorkstreamVisibility(@Nonnull WorkstreamMessageVisibility visibility) {
        this._visibility = visibility;
    }


    @Nonnull
    public WorkstreamMessageVisibility getVisibility() {
        return _visibility;
    }

}
