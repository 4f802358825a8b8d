/*
 * Single-method callback that receives one MigratedDocument to publish; usable as a lambda.
 */
package de.braretix.onx.migration.drive;

import javax.annotation.ParametersAreNonnullByDefault;

@FunctionalInterface
@ParametersAreNonnullByDefault
public interface MigratedDocumentPublisher {

    void publishMigratedDocument(MigratedDocument migratedDocument);

}
