/*
 * Registers a version update step whose behaviour is the always-on-master variant, with no version
 * string. Its process only asks the contact sync service to flag every user as unsynced.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.chat.business.JabberContactSyncService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class SyncJabberContactsJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private final JabberContactSyncService _jabberContactSyncService;

  @Autowired
  public SyncJabberContactsJucoServerVersionUpdateProcessor(JabberContactSyncService jabberContactSyncService) {
    _jabberContactSyncService = jabberContactSyncService;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.SYNC_JABBER_CONTACTS;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    // No version string is given here, and getProcessorVersion is not overridden in this class.
    return UpdateBehaviour.alwaysOnMaster();
  }

  @Override
  public void process() {
    // This call only marks contacts as unsynced; no synchronization is performed in this class.
    _jabberContactSyncService.markEverybodyUnsynced();
  }

}
