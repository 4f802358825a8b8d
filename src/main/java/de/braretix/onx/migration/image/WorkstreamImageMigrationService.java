package de.braretix.onx.migration.image;

/**
 * Implementations are run by an update processor only after isReady returns true.
 */
public interface WorkstreamImageMigrationService {
    /**
     * Migrates the images.
     */
    void migrate();

    /**
     * Checks whether the migration service is ready for running the migration.
     */
    boolean isReady();
}
