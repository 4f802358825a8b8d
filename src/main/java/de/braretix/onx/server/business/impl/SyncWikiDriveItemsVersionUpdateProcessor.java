/*
 * Defines a version-update step that delegates all its work to the wiki connector.
 * preconditionsMet reports whether that connector is available, and process asks it to sync all
 * drive items.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.onx.wiki.business.WikiInternalApiConnector;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SyncWikiDriveItemsVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {
  private final WikiInternalApiConnector _wikiInternalApiConnector;

  @Autowired
  public SyncWikiDriveItemsVersionUpdateProcessor(final WikiInternalApiConnector wikiInternalApiConnector) {
    _wikiInternalApiConnector = wikiInternalApiConnector;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.SYNC_WIKI_DRIVE_ITEMS;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    // The behaviour is built from this processor itself and the version string "25.11".
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "25.11");
  }

  @Override
  public boolean preconditionsMet() {
    // Only the connector's availability is checked; no other state is consulted.
    return _wikiInternalApiConnector.available();
  }

  @Override
  public void process() {
    // The connector does all the work, and any exception it throws passes to the caller.
    _wikiInternalApiConnector.syncAllDriveItems();
  }

  @Override
  public int getProcessorVersion() {
    // change the version of this processor to trigger the update again
    return 2;
  }
}
