/*
 * Republishes all wiki permissions through the wiki internal API connector as process type
 * REPUBLISH_WIKI_PERMISSIONS, with processor version 3 and version "12.2.0". preconditionsMet
 * returns the connector's available() result directly, without logging, and process calls
 * publishAllWikiPermissions.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.onx.wiki.business.WikiInternalApiConnector;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class RepublishWikiPermissionsUpdateProcessor implements JucoServerVersionUpdateProcessor {
    private final WikiInternalApiConnector  _wikiConnector;

    @Autowired
    RepublishWikiPermissionsUpdateProcessor(WikiInternalApiConnector wikiConnector) {
        _wikiConnector = wikiConnector;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.REPUBLISH_WIKI_PERMISSIONS;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        // The version string has three parts, unlike the two-part strings the other processors
        // here pass.
        return UpdateBehaviour.onceOnMasterForVersion(this, "12.2.0");
    }

    @Override
    public boolean preconditionsMet() {
        return _wikiConnector.available();
    }

    @Override
    public void process() {
        _wikiConnector.publishAllWikiPermissions();
    }

    @Override
    public int getProcessorVersion() {
        return 3;
    }
}
