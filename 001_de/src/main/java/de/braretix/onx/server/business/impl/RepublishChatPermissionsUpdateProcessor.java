/*
 * Plugs the conversation permission service into the version update framework as one processor
 * step. The framework reads its process type, update behaviour and processor version, then calls
 * process, which hands the whole republish job to the service.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.message.business.impl.ConversationPermissionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Republishes the permissions of all chats.
 */
@Service
@ParametersAreNonnullByDefault
public class RepublishChatPermissionsUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private final ConversationPermissionService _conversationPermissionService;

  @Autowired
  RepublishChatPermissionsUpdateProcessor(ConversationPermissionService conversationPermissionService) {
    _conversationPermissionService = conversationPermissionService;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.REPUBLISH_CHAT_PERMISSIONS;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    // The behaviour is built from this instance and the fixed version string, both passed to the
    // factory unchanged.
    return UpdateBehaviour.onceOnMasterForVersion(this, "12.7.0");
  }

  @Override
  public void process() {
    _conversationPermissionService.republishPermissionsForConversations();
  }

  @Override
  public int getProcessorVersion() {
    // Fixed processor version, reported together with the process type.
    return 1;
  }
}
