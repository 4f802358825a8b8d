/*
 * Triggers a wiki reindex through the wiki internal API connector as process type
 * REINDEX_SOLR_WIKI, reporting processor version 0 and bound to version "12.1". preconditionsMet
 * asks the connector whether it is available, and when it is not, logs a warning and returns
 * false. process then calls reindexWiki on the same connector, so both the readiness check and the
 * work go through that one dependency.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.onx.wiki.business.WikiInternalApiConnector;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ReindexSolrWikiVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {
    private static final Logger LOG = LoggerFactory.getLogger(ReindexSolrWikiVersionUpdateProcessor.class);
    private final WikiInternalApiConnector _wikiInternalApiConnector;

    @Autowired
    public ReindexSolrWikiVersionUpdateProcessor(WikiInternalApiConnector wikiInternalApiConnector) {
        _wikiInternalApiConnector = wikiInternalApiConnector;
    }

    @Override
    public int getProcessorVersion() {
        // Zero is returned explicitly rather than left to the interface.
        return 0;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.REINDEX_SOLR_WIKI;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        return UpdateBehaviour.onceOnMasterForVersion(this, "12.1");
    }

    @Override
    public boolean preconditionsMet() {
        // Readiness comes from the connector itself rather than a Solr ping. Unlike the ping
        // checks, an exception from available() is not caught and propagates.
        if (!_wikiInternalApiConnector.available()) {
            LOG.warn("Reindexing solr not possible. Wiki Service is not ready. We will retry it later.");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void process() {
        // No exception handling, so a failed reindexWiki propagates out of process.
        _wikiInternalApiConnector.reindexWiki();
    }
}
