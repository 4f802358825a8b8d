/*
 * Registers the workstream image migration as a server version update step. It reports its process
 * type and asks for a single run on the master for one version. The update framework can check
 * preconditionsMet, which defers to the migration service's isReady, and process starts the
 * migration.
 */
package de.braretix.onx.migration.image.impl;

import de.braretix.onx.migration.image.WorkstreamImageMigrationService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkstreamImageMigrationUpdateProcessor implements JucoServerVersionUpdateProcessor {

    private final WorkstreamImageMigrationService _workstreamImageMigrationService;

    @Autowired
    public WorkstreamImageMigrationUpdateProcessor(WorkstreamImageMigrationService workstreamImageMigrationService) {
        _workstreamImageMigrationService = workstreamImageMigrationService;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.MIGRATE_WORKSTREAM_IMAGES_TO_DRIVE;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        // The version string is passed to onceOnMasterForVersion together with this processor.
        return UpdateBehaviour.onceOnMasterForVersion(this, "11.5.0");
    }

    @Override
    public void process() {
        _workstreamImageMigrationService.migrate();
    }

    @Override
    public boolean preconditionsMet() {
        return _workstreamImageMigrationService.isReady();
    }
}
