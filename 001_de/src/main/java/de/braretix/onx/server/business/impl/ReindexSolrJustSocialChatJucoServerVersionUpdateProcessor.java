/*
 * Rebuilds only the chat search index as a version-update step. The step requires the search
 * service to be available and to report the same version as the server's current version. process
 * reindexes SearchIndexType.CHAT alone. Unlike the embeddings, drive-metadata and full reindex
 * processors, this class does not override getProcessorVersion.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.search.business.SearchInternalApiConnector;
import de.braretix.onx.search.shared.model.SearchIndexType;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReindexSolrJustSocialChatJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private final SearchInternalApiConnector _searchInternalApiConnector;
  private final JucoServerVersionService _jucoServerVersionService;

  @Autowired
  public ReindexSolrJustSocialChatJucoServerVersionUpdateProcessor(
          final SearchInternalApiConnector searchInternalApiConnector,
          final JucoServerVersionService jucoServerVersionService) {
    _searchInternalApiConnector = searchInternalApiConnector;
    _jucoServerVersionService = jucoServerVersionService;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.REINDEX_JUST_SOCIAL_CHAT;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    // Builds the behaviour from this processor and the fixed version string "25.2".
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "25.2");
  }

  @Override
  public boolean preconditionsMet() {
    // && short-circuits, so version() is requested only after isAvailable returns true; a null
    // search version makes equals return false.
    return _searchInternalApiConnector.isAvailable() &&
            _jucoServerVersionService.getCurrentVersion().equals(_searchInternalApiConnector.version());
  }

  @Override
  public void process() {
    // Only the CHAT index is reindexed; all other index types are left as they are.
    _searchInternalApiConnector.reindex(SearchIndexType.CHAT);
  }
}
