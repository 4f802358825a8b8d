/*
 * Update processor that republishes every app configuration through the admin connector. It
 * reports the process type ADA_REPUBLISH_APPS and passes itself and the version string 24.3.0 to
 * UpdateBehaviour.onceOnPrimaryForVersion. preconditionsMet requires the admin service to match
 * the juco version and to be available.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.app.AdminInternalConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.stereotype.Service;

@Service
public class AdaRepublishAppConfigsUpdateProcessor implements JucoServerVersionUpdateProcessor {

    private final AdminInternalConnector _adminInternalConnector;

    public AdaRepublishAppConfigsUpdateProcessor(final AdminInternalConnector adminInternalConnector) {
        _adminInternalConnector = adminInternalConnector;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.ADA_REPUBLISH_APPS;
    }

    @Override
    public int getProcessorVersion() {
        // update when making significant changes or adding republish actions
        return 6;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        return UpdateBehaviour.onceOnPrimaryForVersion(this, "24.3.0");
    }

    @Override
    public void process() {
        _adminInternalConnector.republishAllAppConfigs();
    }

    @Override
    public boolean preconditionsMet() {
        // The version check comes first and && short-circuits, so isAvailable is not consulted
        // when the versions differ.
        return _adminInternalConnector.hasSameJucoVersion() && _adminInternalConnector.isAvailable();
    }
}
