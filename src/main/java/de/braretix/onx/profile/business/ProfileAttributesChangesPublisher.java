package de.braretix.onx.profile.business;

/**
 * Service to publish changes for profile attributes.
 */
public interface ProfileAttributesChangesPublisher {
    /**
     * Publishes data for all profile attribute configurations.
     */
    void publishAllForProfiles();

    /**
     * Reports whether the publisher is ready. This interface does not tie publishing to it.
     */
    boolean ready();
}
