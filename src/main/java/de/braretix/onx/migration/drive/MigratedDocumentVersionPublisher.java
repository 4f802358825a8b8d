/*
 * Single-method callback that receives one MigratedVersion to publish; usable as a lambda.
 */
package de.braretix.onx.migration.drive;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
@FunctionalInterface
public interface MigratedDocumentVersionPublisher {

    void publishMigratedVersion(MigratedVersion migratedVersion);

}
