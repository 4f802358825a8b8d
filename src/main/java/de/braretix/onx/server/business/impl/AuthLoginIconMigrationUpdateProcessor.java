/*
 * Update step that has the auth connector migrate login icons, registered to run once on the
 * primary for version 26.8.0. It runs only when the admin, auth and drive connectors all report
 * being available and on the same Juco version; unlike the republish step it does not override
 * getProcessorVersion and so takes the interface default.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.app.AdminInternalConnector;
import de.braretix.onx.auth.AuthInternalConnector;
import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.stereotype.Service;

@Service
public class AuthLoginIconMigrationUpdateProcessor implements JucoServerVersionUpdateProcessor {
  private final AdminInternalConnector _adminInternalConnector;
  private final AuthInternalConnector _authInternalConnector;
  /**
   * Held only for the precondition check; process never calls it.
   */
  private final DriveInternalApiConnector _driveInternalApiConnector;

  public AuthLoginIconMigrationUpdateProcessor(
    final AdminInternalConnector adminInternalConnector,
    final AuthInternalConnector authInternalConnector,
    final DriveInternalApiConnector driveInternalApiConnector
  ) {
    _adminInternalConnector = adminInternalConnector;
    _authInternalConnector = authInternalConnector;
    _driveInternalApiConnector = driveInternalApiConnector;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.MIGRATE_LOGIN_ICONS;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "26.8.0");
  }

  @Override
  public void process() {
    _authInternalConnector.migrateLoginIcons();
  }

  @Override
  public boolean preconditionsMet() {
    // Each connector's availability is checked before its version, and && stops at the first false
    // result.
    return _adminInternalConnector.isAvailable() && _adminInternalConnector.hasSameJucoVersion()
      && _authInternalConnector.isAvailable() && _authInternalConnector.hasSameJucoVersion()
      && _driveInternalApiConnector.isAvailable() && _driveInternalApiConnector.hasSameJucoVersion();
  }
}
