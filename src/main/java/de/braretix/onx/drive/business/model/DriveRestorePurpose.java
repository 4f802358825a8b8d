/*
 * The private constructor makes RESTORE_ENTITY_VERSION the only instance, and inherited equality
 * compares purpose strings alone, ignoring the subclass.
 */
package de.braretix.onx.drive.business.model;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Purpose of a drive restore.
 *
 */
@ParametersAreNonnullByDefault
public final class DriveRestorePurpose extends DriveChangePurpose {

  public static final DriveRestorePurpose RESTORE_ENTITY_VERSION =
          new DriveRestorePurpose("restoreEntityVersion");

  private DriveRestorePurpose(String string) {
    super(string);
  }

}
