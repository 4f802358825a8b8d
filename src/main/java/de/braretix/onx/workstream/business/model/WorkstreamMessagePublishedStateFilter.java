package de.braretix.onx.workstream.business.model;

/**
 * Enum class that defines possible published states filter.
 *
 */
public enum WorkstreamMessagePublishedStateFilter {

    /**
     * Selects which messages WorkstreamDAO.getWorkstream returns: the published ones or the
     * scheduled ones.
     */
    PUBLISHED, SCHEDULED;

}
