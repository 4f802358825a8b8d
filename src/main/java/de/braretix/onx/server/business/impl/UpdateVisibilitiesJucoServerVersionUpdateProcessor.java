/*
 * Runs VisibilityUpdateService.updateAll as process type UPDATE_VISIBILITIES. Unlike every other
 * processor here, its behaviour is UpdateBehaviour.alwaysOnMaster with no version string. It
 * overrides neither getProcessorVersion nor preconditionsMet, so both come from the interface.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.onx.visibility.business.VisibilityUpdateService;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class UpdateVisibilitiesJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

    private final VisibilityUpdateService _visibilityUpdateService;

    @Autowired
    public UpdateVisibilitiesJucoServerVersionUpdateProcessor(
        VisibilityUpdateService visibilityUpdateService) {
        _visibilityUpdateService = visibilityUpdateService;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.UPDATE_VISIBILITIES;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        // Neither a version string nor a reference to this processor is passed, in contrast to the
        // onceOnMasterForVersion calls used by the other processors.
        return UpdateBehaviour.alwaysOnMaster();
    }

    @Override
    public void process() {
        // updateAll takes no arguments, so the whole visibility update is delegated, and any
        // exception propagates out of process.
        _visibilityUpdateService.updateAll();
    }
}
