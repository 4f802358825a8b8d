/*
 * Hooks the XMPP service's clear-and-resync of conversation nodes into the version update
 * framework as a single-call step. Its behaviour is bound to the version string 12.2 and it
 * reports processor version 1. process hands the whole task to the XMPP service.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.chat.integration.admin.XmppService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Clears and resynchronizes the XMPP pub sub nodes of the conversations.
 */
@Service
@ParametersAreNonnullByDefault
public class SynchronizePubSubNodesJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private final XmppService _xmppService;

  @Autowired
  public SynchronizePubSubNodesJucoServerVersionUpdateProcessor(XmppService xmppService) {
    _xmppService = xmppService;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.SYNCHRONIZE_PUB_SUB_NODES;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    return UpdateBehaviour.onceOnMasterForVersion(this, "12.2");
  }


  @Override
  public void process() {
    // Clearing and resyncing happen in one service call, so their order is decided inside the
    // service, not here.
    _xmppService.clearAndSyncConversationNodes();
  }

  @Override
  public int getProcessorVersion() {
    return 1;
  }
}
