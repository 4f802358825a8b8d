/*
 * Spring service of type SYNC_PEOPLE that calls syncJustPeople on the super-admin service when
 * processed, with its update behaviour bound to version "12.7" through onceOnMasterForVersion. It
 * overrides neither getProcessorVersion nor preconditionsMet, so both come from the
 * JucoServerVersionUpdateProcessor interface.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.admin.SuperAdminService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class SyncPeopleJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {
    private final SuperAdminService _superAdminService;

    @Autowired
    public SyncPeopleJucoServerVersionUpdateProcessor(SuperAdminService superAdminService) {
        _superAdminService = superAdminService;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.SYNC_PEOPLE;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        return UpdateBehaviour.onceOnMasterForVersion(this, "12.7");
    }

    @Override
    public void process() {
        // The single delegated call has no exception handling, so any failure of syncJustPeople
        // propagates out of process.
        _superAdminService.syncJustPeople();
    }
}
