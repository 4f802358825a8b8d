/*
 * Declares operations to run the version-update check, register update processors, and query the
 * current version, earlier versions and whether update processes have finished.
 */
package de.braretix.onx.server.business;

import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface JucoServerVersionService {

    void checkJucoVersionUpdate();

    void register(JucoServerVersionUpdateProcessor processor);

    String getCurrentVersion();

    boolean isUpdateProcessCompleted(JucoVersionUpdateProcess updateProcess);

    boolean hasPreviousVersionBelow(String version);

    boolean getAllUpdateProcessesFinished();
}
