/*
 * Registers as a Spring service an update step that asks the admin connector to republish all Idp
 * configs, with its update behaviour built from this processor and version "13.8.0". The step is
 * gated by preconditionsMet, which requires both the admin and the auth connector to report the
 * same version and to be available; process then makes one connector call and nothing else.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.ada.AdminInternalConnector;
import de.braretix.onx.auth.AuthInternalConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.stereotype.Service;

@Service
public class AdaRepublishIdpConfigsUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private final AdminInternalConnector _adminInternalConnector;
  private final AuthInternalConnector _authInternalConnector;

  public AdaRepublishIdpConfigsUpdateProcessor(
      final AdminInternalConnector adminInternalConnector,
      final AuthInternalConnector authInternalConnector) {
    _adminInternalConnector = adminInternalConnector;
    _authInternalConnector = authInternalConnector;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.ADA_REPUBLISH_IDP_CONFIGS;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "13.8.0");
  }

  @Override
  public void process() {
    _adminInternalConnector.republishAllIdpConfigs();
  }

  @Override
  public boolean preconditionsMet() {
    // Because && short-circuits, each connector's version check runs before its availability
    // check, and the auth connector is queried only after the admin connector has passed both
    // checks.
    return _adminInternalConnector.hasSameJucoVersion()
           && _adminInternalConnector.isAvailable()
           && _authInternalConnector.hasSameJucoVersion()
           && _authInternalConnector.isAvailable();
  }

  /**
   * Increasing this version number will cause the process to run again.
   *
   * @return the processor version
   */
  @Override
  public int getProcessorVersion() {
    return 4;
  }
}
