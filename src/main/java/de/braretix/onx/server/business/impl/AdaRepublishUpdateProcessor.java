/*
 * Update processor of type ADA_REPUBLISH that asks the admin connector to republish all tenants.
 * Its behaviour is built by UpdateBehaviour.onceOnPrimaryForVersion from the processor itself and
 * the version 13.2.0. Although process calls only the admin connector, preconditionsMet also
 * requires the news service. It therefore returns true only when both services are available with
 * a matching juco version.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.app.AdminInternalConnector;
import de.braretix.onx.news.NewsInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.stereotype.Service;

@Service
public class AdaRepublishUpdateProcessor implements JucoServerVersionUpdateProcessor {

    private final AdminInternalConnector _adminInternalConnector;
    private final NewsInternalApiConnector _newsInternalApiConnector;

    public AdaRepublishUpdateProcessor(final AdminInternalConnector adminInternalConnector,
            final NewsInternalApiConnector newsInternalApiConnector) {
        _adminInternalConnector = adminInternalConnector;
        _newsInternalApiConnector = newsInternalApiConnector;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.ADA_REPUBLISH;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        return UpdateBehaviour.onceOnPrimaryForVersion(this, "13.2.0");
    }

    @Override
    public void process() {
        _adminInternalConnector.republishAllTenants();
    }

    @Override
    public boolean preconditionsMet() {
        // The order differs between the two services: admin checks its version before its
        // availability, while news checks availability before version. With short-circuit
        // evaluation, an unavailable news service is never asked for its version.
        return _adminInternalConnector.hasSameJucoVersion() && _adminInternalConnector.isAvailable() &&
                _newsInternalApiConnector.isAvailable() && _newsInternalApiConnector.hasSameJucoVersion();
    }

    @Override
    public int getProcessorVersion() {
        // update when making significant changes or adding republish actions
        return 17;
    }
}
