package de.braretix.onx.container.server.shared.model;

/** Distinguishes between a basic and an extended entity preview. */
public enum EntityPreviewAmount {
    /**
     * Declaration order fixes the ordinals: BASIC is 0 and EXTENDED is 1.
     */
    BASIC,
    EXTENDED
}
