package de.braretix.onx.searchnew.shared.model;

/**
 * Kinds of user search interaction that are recorded for tracking.
 */
public enum SearchTrackingAction {

    /**
     * When the user performs a search
     */
    USER_PERFORM_SEARCH,

    /**
     * When the user clicks on a search result
     */
    USER_OPEN_RESULT
}
