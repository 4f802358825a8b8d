/*
 * Registers a version-update step that asks the search service to rebuild its embeddings.
 * preconditionsMet lets the step proceed only when search is reachable and reports the same
 * version as the server version service's current version. process then makes a single
 * reindexEmbeddings call and passes nothing else.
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
public class ReindexEmbeddingsVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private final SearchInternalApiConnector _searchInternalApiConnector;
  private final JucoServerVersionService _jucoServerVersionService;

  @Autowired
  public ReindexEmbeddingsVersionUpdateProcessor(
          final SearchInternalApiConnector searchInternalApiConnector,
          final JucoServerVersionService jucoServerVersionService
  ) {
    _searchInternalApiConnector = searchInternalApiConnector;
    _jucoServerVersionService = jucoServerVersionService;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.REINDEX_EMBEDDINGS;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    // Builds the behaviour from this processor and the fixed version string "25.11".
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "25.11");
  }

  @Override
  public boolean preconditionsMet() {
    // Availability is checked first, so version() is never requested from a search service that
    // reports itself unavailable.
    if (!_searchInternalApiConnector.isAvailable()) {
      return false;
    }
    String searchVersion = _searchInternalApiConnector.version();
    // A null or differing search version returns false, because equals rejects both; for example,
    // current "25.11" against search "25.10" gives false.
    return _jucoServerVersionService.getCurrentVersion().equals(searchVersion);
  }

  @Override
  public void process() {
    _searchInternalApiConnector.reindexEmbeddings();
  }

  @Override
  public int getProcessorVersion() {
    return 1;
  }
}
