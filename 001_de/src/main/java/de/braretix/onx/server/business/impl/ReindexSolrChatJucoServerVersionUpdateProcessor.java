/*
 * Defines a Spring-managed update step of type REINDEX_SOLR_CHAT that triggers a chat reindex
 * through the super-admin service. It reports processor version 6 and is tied to version "13.2"
 * through UpdateBehaviour.onceOnMasterForVersion. It may run only when the chat internal API
 * connector reports itself available. All of the work is then delegated to a single reindexChat
 * call.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.admin.SuperAdminService;
import de.braretix.onx.chat.business.ChatServiceInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ReindexSolrChatJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {
    private final SuperAdminService _superAdminService;
    private final ChatServiceInternalApiConnector _chatServiceInternalApiConnector;

    @Autowired
    public ReindexSolrChatJucoServerVersionUpdateProcessor(
        SuperAdminService superAdminService,
        ChatServiceInternalApiConnector chatServiceInternalApiConnector) {
        _superAdminService = superAdminService;
        _chatServiceInternalApiConnector = chatServiceInternalApiConnector;
    }

    @Override
    public int getProcessorVersion() {
        // A fixed constant that is independent of the "13.2" version string passed to the update
        // behaviour, so either can change without touching the other.
        return 6;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.REINDEX_SOLR_CHAT;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        return UpdateBehaviour.onceOnMasterForVersion(this, "13.2");
    }

    @Override
    public boolean preconditionsMet() {
        // No exception handling here, so anything isAvailable throws propagates to the caller. The
        // Solr-based processors, by contrast, catch ping failures and return false.
        return _chatServiceInternalApiConnector.isAvailable();
    }

    @Override
    public void process() {
        // Not wrapped in a try block, so a failure in reindexChat propagates out of process.
        _superAdminService.reindexChat();
    }
}
