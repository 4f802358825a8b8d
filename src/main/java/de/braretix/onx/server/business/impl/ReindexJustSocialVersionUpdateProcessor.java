/*
 * Defines a Spring-managed update step that rebuilds every search index through the search
 * connector. getProcessType and getUpdateBehaviour identify the step and tie it to version 24.12.
 * preconditionsMet answers true only when the search service is reachable and reports this
 * server's version, build number aside. process then starts the full reindex.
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
public class ReindexJustSocialVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

    private final SearchInternalApiConnector _searchInternalApiConnector;
    private final JucoServerVersionService _jucoServerVersionService;

    @Autowired
    public ReindexJustSocialVersionUpdateProcessor(
        final SearchInternalApiConnector searchInternalApiConnector,
        final JucoServerVersionService jucoServerVersionService) {
        _searchInternalApiConnector = searchInternalApiConnector;
        _jucoServerVersionService = jucoServerVersionService;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.REINDEX_JUST_SOCIAL;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        // The behaviour is built from this processor itself plus the version literal, which is a
        // version string and not the number returned by getProcessorVersion.
        return UpdateBehaviour.onceOnPrimaryForVersion(this, "24.12");
    }

    @Override
    public boolean preconditionsMet() {
        // Availability is checked first so the version is only requested from a reachable search
        // service; an unreachable one yields false at once.
        if (!_searchInternalApiConnector.isAvailable()) {
            return false;
        }
        // Versions need only match apart from the build number, so a search service from the same
        // release but a different build still passes.
        return JucoVersion.areEqualWithoutBuildNumber(
            _jucoServerVersionService.getCurrentVersion(),
            _searchInternalApiConnector.version());
    }

    @Override
    public void process() {
        // Rebuilds all index types at once, unlike the chat-only reindex step that calls reindex
        // with a single index type.
        _searchInternalApiConnector.reindexAll();
    }

    @Override
    public int getProcessorVersion() {
        // update if the processor gets a content change
        return 8;
    }
}
