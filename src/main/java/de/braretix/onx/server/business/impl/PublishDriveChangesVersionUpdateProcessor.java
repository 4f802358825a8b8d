/*
 * Update processor for PUBLISH_DRIVE_CHANGES, which publishes all changes through the drive
 * connector once the connector is available. Its behaviour is
 * UpdateBehaviour.onceOnMasterForVersion with version 9.4.0.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Lazy(false) makes the bean be created eagerly at startup, so it passes through the bean
 * post-processor that hands it the version service.
 */
@ParametersAreNonnullByDefault
@Service
@Lazy(false)
public class PublishDriveChangesVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private final DriveInternalApiConnector _driveInternalApiConnector;

  @Autowired
  public PublishDriveChangesVersionUpdateProcessor(final DriveInternalApiConnector driveInternalApiConnector) {
    _driveInternalApiConnector = driveInternalApiConnector;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.PUBLISH_DRIVE_CHANGES;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    return UpdateBehaviour.onceOnMasterForVersion(this, "9.4.0");
  }

  @Override
  public boolean preconditionsMet() {
    // When the connector is unavailable, the version service leaves the process REQUIRED and
    // checks again 30 seconds later.
    return _driveInternalApiConnector.isAvailable();
  }

  @Override
  public void process() {
    _driveInternalApiConnector.publishAllChanges();
  }
}
