/*
 * Spring service for an update step, bound through its update behaviour to version "26.11.0", that
 * calls the admin connector's migrateLicenseUserLimit once that connector reports the same version
 * and is available.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.app.AdminInternalConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.stereotype.Service;

@Service
public class AdaMigrateLicenseUserLimitUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private final AdminInternalConnector _adminInternalConnector;

  public AdaMigrateLicenseUserLimitUpdateProcessor(final AdminInternalConnector adminInternalConnector) {
    _adminInternalConnector = adminInternalConnector;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.ADA_MIGRATE_LICENSE_USER_LIMIT;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "26.11.0");
  }

  @Override
  public void process() {
    _adminInternalConnector.migrateLicenseUserLimit();
  }

  @Override
  public boolean preconditionsMet() {
    // The version check comes first, and && short-circuits, so isAvailable is not called when the
    // versions differ.
    return _adminInternalConnector.hasSameJucoVersion()
           && _adminInternalConnector.isAvailable();
  }
}
