/*
 * Rebuilds the search index for every filter type the search service reports, as process type
 * REINDEX_SOLR with processor version 1, bound to version "11.11". preconditionsMet pings the
 * "writeSolrServer" Solr client and converts any failure into a logged warning and false. process
 * then asks SearchService for all filter types and passes them to SearchIndexService.fullImport
 * with false. Unlike the profiles processor, the set of types here is computed when process runs
 * rather than fixed.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.searchnew.business.SearchIndexService;
import de.braretix.onx.searchnew.business.SearchService;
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

@Service
@ParametersAreNonnullByDefault
public class ReindexSolrJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {
    private static final Logger LOG = LoggerFactory.getLogger(ReindexSolrJucoServerVersionUpdateProcessor.class);
    /**
     * Used only by preconditionsMet for the ping; the import runs through the search index
     * service.
     */
    private final SolrClient _writeSolrServer;
    private final SearchService _searchService;
    private final SearchIndexService _searchIndexService;

    @Autowired
    public ReindexSolrJucoServerVersionUpdateProcessor(SearchService searchService,
        SearchIndexService searchIndexService,
        @Qualifier("writeSolrServer") SolrClient writeSolrServer) {
        _searchService = searchService;
        _searchIndexService = searchIndexService;
        _writeSolrServer = writeSolrServer;
    }

    @Override
    public int getProcessorVersion() {
        return 1;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.REINDEX_SOLR;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        return UpdateBehaviour.onceOnMasterForVersion(this, "11.11");
    }

    @Override
    public boolean preconditionsMet() {
        try {
            _writeSolrServer.ping();
            return true;
        } catch (SolrServerException | IOException | RuntimeException e) {
            LOG.warn("Reindexing solr not possible. Solr server is not ready ({}). We will retry it later.", e.getMessage());
            return false;
        }
    }

    @Override
    public void process() {
        // getAllFilterTypes is evaluated on each call, so any filter type the search service
        // reports is included without changes here. The profiles-only processor passes
        // Set.of(PROFILES) to the same fullImport method instead.
        _searchIndexService.fullImport(_searchService.getAllFilterTypes(), false);
    }
}
