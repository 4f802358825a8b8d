/*
 * Update step that asks the admin connector to republish every tenant, registered to run once on
 * the primary for version 13.2.0. The run is gated by preconditionsMet, which needs both the admin
 * and news connectors to be available and on the same Juco version.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.ada.AdminInternalConnector;
import de.braretix.onx.news.NewsInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.stereotype.Service;

@Service
public class AdaRepublishUpdateProcessor implements JucoServerVersionUpdateProcessor {
  private final AdminInternalConnector _adminInternalConnector;
  private final NewsInternalApiConnector _newsInternalApiConnector;

  public AdaRepublishUpdateProcessor(final AdminInternalConnector adminInternalConnector,
      final NewsInternalApiConnector newsInternalApiConnector) {
    _adminInternalConnector = adminInternalConnector;
    _newsInternalApiConnector = newsInternalApiConnector;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.ADA_REPUBLISH;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "13.2.0");
  }

  @Override
  public void process() {
    _adminInternalConnector.republishAllTenants();
  }

  @Override
  public boolean preconditionsMet() {
    // Short-circuit && stops at the first false check, so the news connector is never queried once
    // an admin check fails.
    return _adminInternalConnector.hasSameJucoVersion()
      && _adminInternalConnector.isAvailable()
      && _newsInternalApiConnector.isAvailable()
      && _newsInternalApiConnector.hasSameJucoVersion();
  }

  @Override
  public int getProcessorVersion() {
    // Overrides the interface's default, which the login icon step relies on by not declaring this
    // method.
    return 14;
  }
}
