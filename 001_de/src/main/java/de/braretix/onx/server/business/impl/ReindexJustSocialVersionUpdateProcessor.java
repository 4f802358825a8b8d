/*
 * Rebuilds all search indexes as a version-update step. The step is gated on the search service
 * being available and reporting the same version as the server's current version. preconditionsMet
 * asks for availability before asking for the version, and process issues one reindexAll call.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.search.business.SearchInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReindexJustSocialVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private final SearchInternalApiConnector _searchInternalApiConnector;
  private final JucoServerVersionService _jucoServerVersionService;

  @Autowired
  public ReindexJustSocialVersionUpdateProcessor(
          final SearchInternalApiConnector searchInternalApiConnector,
          final JucoServerVersionService jucoServerVersionService
  ) {
    _searchInternalApiConnector = searchInternalApiConnector;
    _jucoServerVersionService = jucoServerVersionService;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.REINDEX_JUST_SOCIAL;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    // Builds the behaviour from this processor and the fixed version string "24.12".
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "24.12");
  }

  @Override
  public boolean preconditionsMet() {
    // Returning early here keeps version() from being called on an unavailable search service.
    if (!_searchInternalApiConnector.isAvailable()) {
      return false;
    }
    String searchVersion = _searchInternalApiConnector.version();
    // equals returns false for a null or different search version, for example "24.12" against
    // "24.11".
    return _jucoServerVersionService.getCurrentVersion().equals(searchVersion);
  }

  @Override
  public void process() {
    // A single call covers every index, unlike the per-type reindex calls used by the chat and
    // news processors.
    _searchInternalApiConnector.reindexAll();
  }

  @Override
  public int getProcessorVersion() {
    return 8;
  }
}
