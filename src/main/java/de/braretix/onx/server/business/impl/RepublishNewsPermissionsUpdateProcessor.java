/*
 * Defines a Spring-managed update step that asks the news service to republish all its
 * permissions, tied to version 26.9.0. preconditionsMet requires the news connector to be
 * available and to report the server's version, ignoring the build number. process makes a single
 * delegating call. The class does not override getProcessorVersion.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.news.NewsInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersion;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RepublishNewsPermissionsUpdateProcessor implements JucoServerVersionUpdateProcessor {

    private final NewsInternalApiConnector _apiConnector;

    private final JucoServerVersionService _jucoServerVersionService;

    /**
     * Package-private constructor; Spring injects both dependencies through it by reflection.
     */
    @Autowired
    RepublishNewsPermissionsUpdateProcessor(final NewsInternalApiConnector apiConnector, final JucoServerVersionService jucoServerVersionService) {
        _apiConnector = apiConnector;
        _jucoServerVersionService = jucoServerVersionService;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.REPUBLISH_NEWS_PERMISSIONS;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        return UpdateBehaviour.onceOnPrimaryForVersion(this, "26.9.0");
    }

    @Override
    public boolean preconditionsMet() {
        // getVersion is reached only when isAvailable is true; otherwise the result is false
        // without contacting the version.
        return _apiConnector.isAvailable()
            && JucoVersion.areEqualWithoutBuildNumber(_jucoServerVersionService.getCurrentVersion(), _apiConnector.getVersion());
    }

    @Override
    public void process() {
        // Every permission is republished; the connector receives no scope or filter.
        _apiConnector.republishAllPermissions();
    }
}
