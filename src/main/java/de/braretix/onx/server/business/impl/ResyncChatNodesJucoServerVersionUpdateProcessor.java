/*
 * Defines a Spring-managed update step that makes the chat service resynchronise its chat nodes,
 * tied to version 26.8. preconditionsMet checks that the chat connector is available and that its
 * version equals the server's apart from the build number. Only then is there a point in calling
 * process, which hands the whole job to the connector. The step declares processor version 2.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.chat.business.ChatServiceInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersion;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ResyncChatNodesJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

    /**
     * Used both to gate the step and to perform the resync.
     */
    private final ChatServiceInternalApiConnector _chatServiceInternalApiConnector;

    private final JucoServerVersionService _jucoServerVersionService;

    @Autowired
    public ResyncChatNodesJucoServerVersionUpdateProcessor
        (final ChatServiceInternalApiConnector chatServiceInternalApiConnector,
         final JucoServerVersionService jucoServerVersionService) {
        _chatServiceInternalApiConnector = chatServiceInternalApiConnector;
        _jucoServerVersionService = jucoServerVersionService;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.RESYNC_CHAT_NODES;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        // A two-part version string, like the chat reindex step, as opposed to the three-part ones
        // used by the republish steps.
        return UpdateBehaviour.onceOnPrimaryForVersion(this, "26.8");
    }

    @Override
    public boolean preconditionsMet() {
        // Availability comes first so a missing chat service returns false without a version
        // lookup.
        return _chatServiceInternalApiConnector.isAvailable()
            && JucoVersion.areEqualWithoutBuildNumber(_jucoServerVersionService.getCurrentVersion(), _chatServiceInternalApiConnector.getVersion());
    }

    @Override
    public void process() {
        // A single call with no arguments; the connector decides which nodes are resynchronised.
        _chatServiceInternalApiConnector.resyncChatNodes();
    }

    @Override
    public int getProcessorVersion() {
        // update if the processor gets a content change
        return 2;
    }
}
