/*
 * Defines a Spring-managed update step that has the chat service publish all permissions again,
 * tied to version 24.5.0. preconditionsMet gates it on the chat connector being available and on
 * matching versions, build number ignored. process delegates entirely to that connector.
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
public class RepublishChatPermissionsUpdateProcessor implements JucoServerVersionUpdateProcessor {

    /**
     * The single connector serves both the precondition checks and the republish call.
     */
    private final ChatServiceInternalApiConnector _chatConnector;

    private final JucoServerVersionService _jucoServerVersionService;

    /**
     * The constructor is package-private, which Spring can still invoke through reflection when it
     * creates the bean.
     */
    @Autowired
    RepublishChatPermissionsUpdateProcessor(final ChatServiceInternalApiConnector chatConnector, final JucoServerVersionService jucoServerVersionService) {
        _chatConnector = chatConnector;
        _jucoServerVersionService = jucoServerVersionService;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.REPUBLISH_CHAT_PERMISSIONS;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        return UpdateBehaviour.onceOnPrimaryForVersion(this, "24.5.0");
    }

    @Override
    public boolean preconditionsMet() {
        // Short-circuit order means an unavailable chat service yields false before its version is
        // queried.
        return _chatConnector.isAvailable()
            && JucoVersion.areEqualWithoutBuildNumber(_jucoServerVersionService.getCurrentVersion(), _chatConnector.getVersion());
    }

    @Override
    public void process() {
        // Republishes every permission in one call; nothing is filtered on this side.
        _chatConnector.publishAllPermissions();
    }

    @Override
    public int getProcessorVersion() {
        // update if the processor gets a content change
        return 3;
    }
}
