/*
 * Contract for publishing migrated drive objects, migrating dependent drive data under a
 * stopwatch, and reporting whether publishing can run.
 */
package de.braretix.onx.migration.drive;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.util.StopWatch;

@ParametersAreNonnullByDefault
public interface DriveDocumentMigrationService {

    void publishMigratedObject(MigratedObject migratedObject);

    void migrateDriveDocuments(StopWatch stopWatch);

    boolean isReady();

}
