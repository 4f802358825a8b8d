/*
 * Rebuilds the news search index as a version-update step. Unlike the processors that compare
 * versions through the server version service, this one relies on the news connector's own
 * hasSameJucoVersion check. It checks search only for availability, not for its version.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.news.NewsInternalApiConnector;
import de.braretix.onx.search.business.SearchInternalApiConnector;
import de.braretix.onx.search.shared.model.SearchIndexType;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReindexSolrNewsJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private final NewsInternalApiConnector _newsInternalApiConnector;
  private final SearchInternalApiConnector _searchInternalApiConnector;

  @Autowired
  public ReindexSolrNewsJucoServerVersionUpdateProcessor(
      final NewsInternalApiConnector newsInternalApiConnector,
      final SearchInternalApiConnector searchInternalApiConnector
  ) {
    _searchInternalApiConnector = searchInternalApiConnector;
    _newsInternalApiConnector = newsInternalApiConnector;
  }

  @Override
  public int getProcessorVersion() {
    return 1;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.REINDEX_SOLR_NEWS;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    // Builds the behaviour from this processor and the fixed version string "13.7".
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "13.7");
  }

  @Override
  public boolean preconditionsMet() {
    // The checks run left to right and stop at the first false, so hasSameJucoVersion is never
    // called on an unavailable news service. Search availability is checked last.
    return _newsInternalApiConnector.isAvailable()
        && _newsInternalApiConnector.hasSameJucoVersion()
        && _searchInternalApiConnector.isAvailable();
  }

  @Override
  public void process() {
    // Only the NEWS index is rebuilt, even though the news connector itself is used only in the
    // precondition.
    _searchInternalApiConnector.reindex(SearchIndexType.NEWS);
  }
}
