/*
 * Update processor of type CLEANUP_ORPHAN_CONTENT_CHUNKS that tells the search service to remove
 * orphan content chunks. Its behaviour comes from UpdateBehaviour.onceOnPrimaryForVersion with the
 * version string 26.12. Unlike the republish processors, it compares versions itself, checking the
 * server's current version from JucoServerVersionService against the version the search connector
 * reports.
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
public class CleanupOrphanContentChunksUpdateProcessor implements JucoServerVersionUpdateProcessor {

    private final SearchInternalApiConnector _searchInternalApiConnector;
    private final JucoServerVersionService _jucoServerVersionService;

    @Autowired
    public CleanupOrphanContentChunksUpdateProcessor(final SearchInternalApiConnector searchInternalApiConnector,
            final JucoServerVersionService jucoServerVersionService) {
        _searchInternalApiConnector = searchInternalApiConnector;
        _jucoServerVersionService = jucoServerVersionService;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.CLEANUP_ORPHAN_CONTENT_CHUNKS;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        return UpdateBehaviour.onceOnPrimaryForVersion(this, "26.12");
    }

    @Override
    public boolean preconditionsMet() {
        // Availability is checked first, so version() is requested only from a search service that
        // answered as available.
        if (!_searchInternalApiConnector.isAvailable()) {
            return false;
        }
        // Build numbers are ignored, so the two versions only need to agree on the remaining
        // parts. JucoVersion decides which parts count.
        return JucoVersion.areEqualWithoutBuildNumber(_jucoServerVersionService.getCurrentVersion(),
                _searchInternalApiConnector.version());
    }

    @Override
    public void process() {
        _searchInternalApiConnector.cleanupOrphanContentChunks();
    }

    @Override
    public int getProcessorVersion() {
        return 1;
    }
}
