/*
 * Defines a Spring-managed update step that rebuilds the chat search core through
 * SuperAdminService, tied to version 13.2. Whether it may run is decided by a different
 * dependency, the chat service connector. preconditionsMet requires that connector to be available
 * and to report the server's version, ignoring the build number. The actual work in process goes
 * through SuperAdminService, so the chat connector only gates the step and does none of the
 * reindexing.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.admin.SuperAdminService;
import de.braretix.onx.chat.business.ChatServiceInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersion;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReindexSolrChatJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

    /**
     * Used only by process to do the reindex.
     */
    private final SuperAdminService _superAdminService;
    /**
     * Used only in preconditionsMet, for the availability and version checks.
     */
    private final ChatServiceInternalApiConnector _chatServiceInternalApiConnector;
    private final JucoServerVersionService _jucoServerVersionService;

    @Autowired
    public ReindexSolrChatJucoServerVersionUpdateProcessor(
        final SuperAdminService superAdminService,
        final ChatServiceInternalApiConnector chatServiceInternalApiConnector,
        final JucoServerVersionService jucoServerVersionService) {
        _superAdminService = superAdminService;
        _chatServiceInternalApiConnector = chatServiceInternalApiConnector;
        _jucoServerVersionService = jucoServerVersionService;
    }

    @Override
    public int getProcessorVersion() {
        // update if the processor gets a content change
        return 10;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.REINDEX_SOLR_CHAT;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        // The version string here has two parts, while the permission-republishing steps use
        // three-part strings such as 24.5.0.
        return UpdateBehaviour.onceOnPrimaryForVersion(this, "13.2");
    }

    @Override
    public boolean preconditionsMet() {
        // The && short-circuits, so getVersion is never called on an unavailable chat service and
        // the result is simply false.
        return _chatServiceInternalApiConnector.isAvailable()
            && JucoVersion.areEqualWithoutBuildNumber(
                _jucoServerVersionService.getCurrentVersion(),
                _chatServiceInternalApiConnector.getVersion()
        );
    }

    @Override
    public void process() {
        // Runs through SuperAdminService even though the precondition checked the chat connector;
        // a passing precondition says nothing about this service's own state.
        _superAdminService.reindexChatCore();
    }

}
