/*
 * Runs a version update step that asks the drive internal API to publish all documents, tied to
 * version 10.3.0 through onceOnMasterForVersion. preconditionsMet reports whether the drive status
 * endpoint answers, and process triggers publishAllDocuments, which throws a ServiceException on
 * failure.
 */
package de.braretix.onx.drive.business.impl;

import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Lazy(false)
@ParametersAreNonnullByDefault
public class DrivePublishDocumentItemVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

    private final DriveInternalApiConnector _driveInternalApiConnector;


    @Autowired
    public DrivePublishDocumentItemVersionUpdateProcessor(DriveInternalApiConnector driveInternalApiConnector) {
        _driveInternalApiConnector = driveInternalApiConnector;
    }


    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.PUBLISH_DOCUMENT_ITEMS;
    }


    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        return UpdateBehaviour.onceOnMasterForVersion(this, "10.3.0");
    }


    @Override
    public boolean preconditionsMet() {
        // isAvailable logs and returns false instead of throwing, so an unreachable service yields
        // false here.
        return _driveInternalApiConnector.isAvailable();
    }


    @Override
    public void process() {
        _driveInternalApiConnector.publishAllDocuments();
    }

}
