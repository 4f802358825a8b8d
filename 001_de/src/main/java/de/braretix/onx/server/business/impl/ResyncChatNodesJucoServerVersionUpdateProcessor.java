/*
 * Wraps a chat-node resync as a Spring-managed version update processor. preconditionsMet requires
 * the chat service's internal API connector to be reachable and to report exactly the server's
 * current version, and process then asks that connector to resync chat nodes. The process type,
 * update behaviour and processor version are fixed constants, and the two injected collaborators
 * are the class's only state.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.chat.business.ChatServiceInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ResyncChatNodesJucoServerVersionUpdateProcessor implements
    JucoServerVersionUpdateProcessor {

  private final ChatServiceInternalApiConnector _chatServiceInternalApiConnector;
  private final JucoServerVersionService _jucoServerVersionService;

  @Autowired
  public ResyncChatNodesJucoServerVersionUpdateProcessor(
      final ChatServiceInternalApiConnector chatServiceInternalApiConnector,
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
    // Passes this processor and the version string "26.8" to the factory.
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "26.8");
  }

  @Override
  public boolean preconditionsMet() {
    // The && short-circuits, so getVersion is not called when the chat service is unavailable. The
    // versions must be equal by equals, so a differing value on either side makes this false.
    return _chatServiceInternalApiConnector.isAvailable() && _jucoServerVersionService.getCurrentVersion()
        .equals(_chatServiceInternalApiConnector.getVersion());
  }

  @Override
  public void process() {
    // Does no version check of its own and relies on preconditionsMet having returned true
    // beforehand.
    _chatServiceInternalApiConnector.resyncChatNodes();
  }

  @Override
  public int getProcessorVersion() {
    return 2;
  }
}
