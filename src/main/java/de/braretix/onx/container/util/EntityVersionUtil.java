/*
 * Picks the expiration date to report for an entity version. A version that is not archived
 * returns its stored expiration date, which may be null. An archived version returns that date or,
 * when it is null, the modification date.
 */
package de.braretix.onx.container.util;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;

import de.braretix.onx.common.shared.model.IEntityVersion;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class EntityVersionUtil {

  @CheckForNull
  public static DateWithoutTimezone expirationDate(@Nonnull IEntityVersion entityVersion) {
    DateWithoutTimezone expirationDate = entityVersion.getExpirationDate();
    if (!entityVersion.getStatus().isArchived()) {
      return expirationDate;
    }
    return expirationDate != null ? expirationDate : entityVersion.getModificationDate();
  }
}
