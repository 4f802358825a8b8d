/*
 * Triggers reindexToro on the super-admin service as process type REINDEX_SOLR_ENTITIES, reporting
 * processor version 2 and bound to version "11.11". preconditionsMet first pings the
 * "writeSolrServer" Solr client. It returns true on success and logs a warning and returns false
 * on any checked Solr, I/O or runtime failure. The Solr client is used only for this readiness
 * probe, while the reindex itself runs through the super-admin service.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.admin.SuperAdminService;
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
public class ReindexSolrEntitiesJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {
    private static final Logger LOG = LoggerFactory.getLogger(ReindexSolrEntitiesJucoServerVersionUpdateProcessor.class);
    private final SolrClient _writeSolrServer;
    private final SuperAdminService _superAdminService;

    @Autowired
    public ReindexSolrEntitiesJucoServerVersionUpdateProcessor(@Qualifier("writeSolrServer") SolrClient writeSolrServer,
        SuperAdminService superAdminService) {
        _superAdminService = superAdminService;
        _writeSolrServer = writeSolrServer;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.REINDEX_SOLR_ENTITIES;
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
            LOG.warn("Reindexing solr entities not possible. Solr server is not ready ({}). We will retry it later.", e.getMessage());
            return false;
        }
    }

    @Override
    public void process() {
        // Called without a try block, so failures of reindexToro propagate to whoever runs the
        // processor.
        _superAdminService.reindexToro();
    }

    @Override
    public int getProcessorVersion() {
        // Returned as a constant, separate from the "11.11" string given to the update behaviour.
        return 2;
    }
}
