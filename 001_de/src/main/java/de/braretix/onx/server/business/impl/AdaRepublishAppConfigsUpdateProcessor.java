/*
 * Defines a server update step that calls the admin connector's republishAllAppConfigs and reports
 * ADA_REPUBLISH_APPS as its process type. Its update behaviour is built from this processor and a
 * fixed version string, and preconditionsMet gates the step on two connector checks.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.ada.AdminInternalConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

/**
 * A {@link JucoServerVersionUpdateProcessor} that republishes all app
 * configurations.
 */
@Service
@ParametersAreNonnullByDefault
public class AdaRepublishAppConfigsUpdateProcessor implements
        JucoServerVersionUpdateProcessor {

    private final AdminInternalConnector _adminInternalConnector;

    /**
     * Constructs a new instance.
     *
     * @param adminInternalConnector connector used to republish the app configurations
     */
    public AdaRepublishAppConfigsUpdateProcessor(
            AdminInternalConnector adminInternalConnector) {
        _adminInternalConnector = adminInternalConnector;
    }

    @Override
    @Nonnull
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.ADA_REPUBLISH_APPS;
    }

    @Override
    @Nonnull
    public UpdateBehaviour getUpdateBehaviour() {
        // Passes this instance together with the literal "24.3.0" to the factory.
        return UpdateBehaviour.onceOnPrimaryForVersion(this, "24.3.0");
    }

    @Override
    public void process() {
        // All work happens in the connector; this class adds no retry or error handling around the
        // call.
        _adminInternalConnector.republishAllAppConfigs();
    }

    @Override
    public boolean preconditionsMet() {
        // Both checks must return true; && short-circuits, so isAvailable is never called when
        // hasSameJucoVersion returns false.
        return _adminInternalConnector.hasSameJucoVersion() && _adminInternalConnector
                .isAvailable();
    }
}
