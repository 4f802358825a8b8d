/*
 * Update processor of type ADA_REPUBLISH_IDP_CONFIGS that asks the admin connector to republish
 * all IdP configurations. Its behaviour is built by UpdateBehaviour.onceOnPrimaryForVersion from
 * the processor itself and the version 13.8.0.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.app.AdminInternalConnector;
import de.braretix.onx.auth.AuthInternalConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.stereotype.Service;

@Service
public class AdaRepublishIdpConfigsUpdateProcessor implements JucoServerVersionUpdateProcessor {

    private final AdminInternalConnector _adminInternalConnector;
    private final AuthInternalConnector _authInternalConnector;

    public AdaRepublishIdpConfigsUpdateProcessor(final AdminInternalConnector adminInternalConnector,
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
        // Both the admin and the auth services must be available and report the same juco version.
        // The checks run left to right and stop at the first false, so an admin mismatch skips
        // every auth call.
        return _adminInternalConnector.hasSameJucoVersion() && _adminInternalConnector.isAvailable() &&
                _authInternalConnector.hasSameJucoVersion() && _authInternalConnector.isAvailable();
    }

    @Override
    public int getProcessorVersion() {
        // increase when changing republish operation extensively
        return 4;
    }
}
