/*
 * Common type of migrated records; its origin id keys published messages.
 */
package de.braretix.onx.migration.drive;

import javax.annotation.Nonnull;

public interface MigratedObject {

    @Nonnull String getOriginId();

}
