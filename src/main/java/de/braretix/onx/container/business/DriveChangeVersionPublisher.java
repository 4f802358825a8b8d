package de.braretix.onx.container.business;

import de.braretix.onx.container.shared.model.EntityVersionId;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A publisher for the drive change versions.
 */
@ParametersAreNonnullByDefault
public interface DriveChangeVersionPublisher {

  /**
   * Takes no arguments, so every drive change version is published in a single call.
   */
  void publishAllDriveChangeVersions();

  /**
   * Delete all drive change versions that belong to the given drive change version ids.
   *
   * @param driveChangeVersionIds the drive change version id for which the drive change versions
   *        should be deleted.
   */
  void deleteEntityVersions(Set<EntityVersionId> driveChangeVersionIds);
}
