package de.braretix.onx.server.business;

import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import java.util.Set;

/**
 * Api for justconnect-jucoserver-version.
 * <p>
 * Checks if the registered {@link JucoServerVersionUpdateProcessor}s needs to be executed, managed by
 * {@link de.braretix.onx.server.model.JucoVersionUpdateProcess}.
 */
public interface JucoServerVersionService {
    /**
     * Fetches the current juco-server-version, checks if it has changed since the last start & saves the current
     * version, triggers the registered update processors if necessary.
     */
    void checkJucoVersionUpdate();

    /**
     * Registers the given processor-impl to be part of the process.
     */
    void register(JucoServerVersionUpdateProcessor processor);

    /**
     * Gets the current version.
     */
    String getCurrentVersion();

    /**
     * Returns true if the update-process identified by the given {@link JucoVersionUpdateProcess} is completed for
     * the current version.
     */
    boolean isUpdateProcessCompleted(JucoVersionUpdateProcess jucoVersionUpdateProcess);

    /**
     * Checks the persisted previous version.
     *
     * @param version the version to check
     *
     * @return true if the current previousversion is null or lower than the given version
     */
    boolean hasPreviousVersionBelow(String version);

    /**
     * Returns whether all registered {@link JucoServerVersionUpdateProcessor}s are finished.
     */
    boolean getAllUpdateProcessesFinished();

    /**
     * Returns the update processes that have failed.
     */
    Set<JucoVersionUpdateProcess> getFailedUpdateProcesses();
}
