/*
 * Runs a full search index import restricted to conversations as a version update step. Before
 * running, the framework can call preconditionsMet, which pings the write Solr client and reports
 * false instead of throwing when the server cannot be reached. process then passes only the
 * conversations filter type to the search index service. The Solr client is used only for that
 * reachability check; the import itself goes through the service.
 */
package de.braretix.onx.server.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.searchnew.business.SearchIndexService;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import java.io.IOException;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrServerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Update processor, which triggers a full reindexing of all conversations.
 */
@SuppressWarnings("OverloadedMethodsWithSameNumberOfParameters")
@Service
@ParametersAreNonnullByDefault
public class ReindexSolrConversationsJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private static final Logger LOG = LoggerFactory
      .getLogger(ReindexSolrConversationsJucoServerVersionUpdateProcessor.class);

  private final SolrClient _writeSolrServer;

  private final SearchIndexService _searchIndexService;

  @Autowired
  public ReindexSolrConversationsJucoServerVersionUpdateProcessor(
      SearchIndexService searchIndexService,
      @Qualifier("writeSolrServer") SolrClient writeSolrServer) {
    _searchIndexService = searchIndexService;
    _writeSolrServer = writeSolrServer;
  }

  @Override
  public int getProcessorVersion() {
    return 1;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.REINDEX_SOLR_CONVERSATIONS;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    return UpdateBehaviour.onceOnMasterForVersion(this, "12.1");
  }

  @Override
  public boolean preconditionsMet() {
    try {
      _writeSolrServer.ping();
      return true;
    } catch (SolrServerException | IOException | RuntimeException e) {
      LOG.warn("Reindexing solr not possible. Solr server is not ready ({}). We will retry it later.",
          e.getMessage());
      return false;
    }
  }

  @Override
  public void process() {
    // The set holds only CONVERSATIONS, so no other filter type is reimported by this step.
    _searchIndexService.fullImport(ImmutableSet.of(StaticFilterType.CONVERSATIONS), true);
  }
}
