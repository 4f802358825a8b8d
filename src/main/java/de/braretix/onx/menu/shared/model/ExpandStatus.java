package de.braretix.onx.menu.shared.model;

public enum ExpandStatus {

    /** Entry group is expanded. */
    EXPANDED,

    /** Entry group is collapsed. */
    COLLAPSED,

    /** Entry group is always expanded. */
    ALWAYS_EXPANDED;

    /**
     * Default status: groups start always expanded, not merely expanded.
     */
    public static final ExpandStatus DEFAULT = ALWAYS_EXPANDED;

}
