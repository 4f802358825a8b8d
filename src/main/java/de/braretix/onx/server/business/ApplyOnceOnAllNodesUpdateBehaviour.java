/*
 * Decides for each host whether an update process runs. A node runs it when that node has no
 * record of the process, or a record with only an older processor version, and the current version
 * is at least the configured minimum. The rule logs when it fires. Two rules with the same process
 * and minimum version compare equal.
 */
package de.braretix.onx.server.business;

import com.google.common.base.Objects;
import com.google.common.base.Optional;

import de.braretix.onx.server.integration.persistence.model.DBJucoVersionUpdateProcess;
import de.braretix.onx.server.model.ComparableVersion;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public final class ApplyOnceOnAllNodesUpdateBehaviour implements UpdateBehaviour {

    private static final Logger LOG = LoggerFactory.getLogger(ApplyOnceOnAllNodesUpdateBehaviour.class);
    private final String _minVersionToApplyFor;
    private final JucoVersionUpdateProcessInfo _process;

    ApplyOnceOnAllNodesUpdateBehaviour(final JucoVersionUpdateProcessInfo process, final String minVersionToApplyFor) {
        _process = process;
        _minVersionToApplyFor = minVersionToApplyFor;
    }

    @Override
    public boolean applyForNewVersion(final String currentVersion,
                                      final UpdateBehaviour.UpdateProcessInformationProvider infoProvider) {
        // Only this host's history counts, so each node in the cluster runs the process once for
        // itself.
        final Optional<DBJucoVersionUpdateProcess> lastExecution =
            infoProvider.getLastExecutionOnCurrentHost(_process.getProcessType());
        // Short-circuiting reads get() only when a record exists. Example: with processor version
        // 2, a stored version 1, minimum "2.0" and current "2.1", the result is true if "2.0"
        // compares at or below "2.1". A stored version 2 gives false.
        final boolean applyForNewVersion =
            (!lastExecution.isPresent() || lastExecution.get().getProcessorVersion() < _process.getProcessorVersion())
            && new ComparableVersion(_minVersionToApplyFor).compareTo(new ComparableVersion(currentVersion)) <= 0;
        if (applyForNewVersion) {
            LOG.info("Update process {} was not executed yet on this host and will be applied for version {}.",
                _process.asVersionString(), currentVersion);
        }
        return applyForNewVersion;
    }

    @Override
    public boolean equals(final Object obj) {
        return this == obj || obj != null
            && obj instanceof ApplyOnceOnAllNodesUpdateBehaviour
            && Objects.equal(_minVersionToApplyFor, ((ApplyOnceOnAllNodesUpdateBehaviour) obj)._minVersionToApplyFor)
            && Objects.equal(_process, ((ApplyOnceOnAllNodesUpdateBehaviour) obj)._process);
    }

    @Override
    public int hashCode() {
        // Mixing in the class name keeps this hash apart from the master variant built from the
        // same process and minimum version.
        return getClass().getName().hashCode() ^ Objects.hashCode(_minVersionToApplyFor, _process);
    }
}
