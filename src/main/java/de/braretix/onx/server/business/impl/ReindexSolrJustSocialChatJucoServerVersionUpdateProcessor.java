/*
 * Defines a Spring-managed update step that rebuilds only the chat index of the search service,
 * tied to version 25.2. preconditionsMet requires the search connector to be reachable and to
 * report the server's version, build number aside. process then triggers a reindex limited to
 * SearchIndexType.CHAT. It uses the same connector as the full search reindex step but narrows the
 * work to one index type. The class does not override getProcessorVersion.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.search.business.SearchInternalApiConnector;
import de.braretix.onx.search.shared.model.SearchIndexType;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersion;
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

    /**
     * The behaviour takes this processor and the 25.2 literal; changing the string ties the step
     * to another release.
     */
    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        return UpdateBehaviour.onceOnPrimaryForVersion(this, "25.2");
    }

    @Override
    public boolean preconditionsMet() {
        // The connector is asked for its version only after isAvailable returns true, because &&
        // stops at the first false.
        return _searchInternalApiConnector.isAvailable()
            && JucoVersion.areEqualWithoutBuildNumber(
                _jucoServerVersionService.getCurrentVersion(),
                _searchInternalApiConnector.version()
            );
    }

    @Override
    public void process() {
        // Only the chat index type is rebuilt; other index types are left as they are.
        _searchInternalApiConnector.reindex(SearchIndexType.CHAT);
    }
}
