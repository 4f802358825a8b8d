/*
 * Has the drive service publish its permissions as a version-update step. The step runs only when
 * the drive connector is available and hasSameJucoVersion returns true.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RepublishDrivePermissionsUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private final DriveInternalApiConnector _apiConnector;

  @Autowired
  RepublishDrivePermissionsUpdateProcessor(
      final DriveInternalApiConnector apiConnector,
      final JucoServerVersionService jucoServerVersionService
  ) {
    _apiConnector = apiConnector;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.REPUBLISH_DRIVE_PERMISSIONS;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    // Builds the behaviour from this processor and the same "26.9.0" version string as the news
    // permission step.
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "26.9.0");
  }

  @Override
  public boolean preconditionsMet() {
    // && short-circuits, so the version check is never made against an unavailable drive service.
    return _apiConnector.isAvailable() && _apiConnector.hasSameJucoVersion();
  }

  @Override
  public void process() {
    _apiConnector.publishDrivePermissions();
  }
}
