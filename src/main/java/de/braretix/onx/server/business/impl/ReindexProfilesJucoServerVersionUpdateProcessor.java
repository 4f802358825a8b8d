/*
 * Reindexes only the profiles filter type in the search index, as process type
 * REINDEX_PROFILES_IN_COMMON_CORE bound to version "11.11". preconditionsMet probes the Solr
 * client injected under the "writeSolrServer" qualifier with a ping and turns any failure into
 * false plus a warning. process hands a one-element set to SearchIndexService.fullImport. The
 * pinged client serves only as a readiness check, while the import itself goes through the search
 * index service.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.searchnew.business.SearchIndexService;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import java.io.IOException;
import java.util.Set;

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
public class ReindexProfilesJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {
    private static final Logger LOG = LoggerFactory.getLogger(ReindexProfilesJucoServerVersionUpdateProcessor.class);

    /**
     * Selected by the "writeSolrServer" qualifier and used in this class only to ping, never to
     * write.
     */
    private final SolrClient _writeSolrServer;
    private final SearchIndexService _searchIndexService;

    @Autowired
    public ReindexProfilesJucoServerVersionUpdateProcessor(
        SearchIndexService searchIndexService,
        @Qualifier("writeSolrServer") SolrClient writeSolrServer) {
        _searchIndexService = searchIndexService;
        _writeSolrServer = writeSolrServer;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.REINDEX_PROFILES_IN_COMMON_CORE;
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
            LOG.warn("Reindexing of profiles solr not possible. Solr server is not ready ({}). We will retry it later.", e.getMessage());
            return false;
        }
    }

    @Override
    public void process() {
        // Set.of builds an immutable set holding just PROFILES. The false second argument matches
        // the one passed by the full Solr reindex processor.
        _searchIndexService.fullImport(Set.of(StaticFilterType.PROFILES), false);
    }
}
