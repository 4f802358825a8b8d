/*
 * Spring service for a version-update step whose process call asks the admin connector to
 * republish all Idp configs, gated by two connector checks.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.ada.AdminInternalConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.stereotype.Service;

@Service
public class AdaRepublishIdpConfigsUpdateProcessor implements JucoServerVersionUpdateProcessor {
  private final AdminInternalConnector _adminInternalConnector;

  public AdaRepublishIdpConfigsUpdateProcessor(final AdminInternalConnector adminInternalConnector) {
    _adminInternalConnector = adminInternalConnector;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.ADA_REPUBLISH_IDP_CONFIGS;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    // Hands this processor and the fixed version string "13.8.0" to the UpdateBehaviour factory,
    // so the behaviour returned is tied to that version.
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "13.8.0");
  }

  @Override
  public void process() {
    _adminInternalConnector.republishAllIdpConfigs();
  }

  @Override
  public boolean preconditionsMet() {
    // The && short-circuits: isAvailable is queried only when hasSameJucoVersion returns true, and
    // both must be true.
    return _adminInternalConnector.hasSameJucoVersion() && _adminInternalConnector.isAvailable();
  }

  @Override
  public int getProcessorVersion() {
    return 1;
  }
}
