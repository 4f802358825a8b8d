/*
 * Defines the REINDEX_EMBEDDINGS update process, which triggers an embeddings reindex through the
 * search connector. It runs only when the search service is reachable and reports the same version
 * as this server with build numbers ignored. The behaviour built with "25.11" decides whether a
 * new version row marks the process REQUIRED.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.search.business.SearchInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersion;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReindexEmbeddingsVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private final SearchInternalApiConnector _searchInternalApiConnector;
  private final JucoServerVersionService _jucoServerVersionService;

  @Autowired
  public ReindexEmbeddingsVersionUpdateProcessor(
      final SearchInternalApiConnector searchInternalApiConnector,
      final JucoServerVersionService jucoServerVersionService) {
    _searchInternalApiConnector = searchInternalApiConnector;
    _jucoServerVersionService = jucoServerVersionService;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.REINDEX_EMBEDDINGS;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "25.11");
  }

  @Override
  public boolean preconditionsMet() {
    // An unreachable search service returns false before version() is called on it.
    if (!_searchInternalApiConnector.isAvailable()) {
      return false;
    }
    // Build numbers are ignored, so only the version parts before the build number have to match;
    // a mismatch leaves the process REQUIRED for the next scheduled run.
    return JucoVersion.areEqualWithoutBuildNumber(_jucoServerVersionService.getCurrentVersion(),
        _searchInternalApiConnector.version());
  }

  @Override
  public void process() {
    // Marked COMPLETE by the version service only after this call returns without an exception.
    _searchInternalApiConnector.reindexEmbeddings();
  }

  @Override
  public int getProcessorVersion() {
    return 1;
  }
}
