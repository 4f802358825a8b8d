/*
 * Decides whether an update process runs once for the whole cluster. Only a MASTER node runs it,
 * and only when no host has a record of it, or only a record with an older processor version, and
 * the current version reaches the configured minimum. Equality and hashing follow the same two
 * fields as the all-nodes variant.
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
public final class ApplyOnceOnMasterUpdateBehaviour implements UpdateBehaviour {

    private static final Logger LOG = LoggerFactory.getLogger(ApplyOnceOnMasterUpdateBehaviour.class);
    private final String _minVersionToApplyFor;
    private final JucoVersionUpdateProcessInfo _process;

    ApplyOnceOnMasterUpdateBehaviour(final JucoVersionUpdateProcessInfo process, final String minVersionToApplyFor) {
        _process = process;
        _minVersionToApplyFor = minVersionToApplyFor;
    }

    @Override
    public boolean applyForNewVersion(final String currentVersion,
                                      final UpdateBehaviour.UpdateProcessInformationProvider infoProvider) {
        final Optional<DBJucoVersionUpdateProcess> lastExecution =
            infoProvider.getLastExecutionOnAnyHost(_process.getProcessType());
        final boolean applyForNewVersion =
            infoProvider.getClusterPosition() == ClusterPosition.MASTER
            && (!lastExecution.isPresent() || lastExecution.get().getProcessorVersion() < _process.getProcessorVersion())
            && new ComparableVersion(_minVersionToApplyFor).compareTo(new ComparableVersion(currentVersion)) <= 0;
        if (applyForNewVersion) {
            LOG.info("Update process {} was not executed yet on any host and will be applied for version {}.",
                _process.asVersionString(), currentVersion);
        }
        return applyForNewVersion;
    }

    @Override
    public boolean equals(final Object obj) {
        // The instanceof check on this final class keeps an all-nodes behaviour with the same
        // fields from ever being equal to this one.
        return this == obj || obj != null
            && obj instanceof ApplyOnceOnMasterUpdateBehaviour
            && Objects.equal(_minVersionToApplyFor, ((ApplyOnceOnMasterUpdateBehaviour) obj)._minVersionToApplyFor)
            && Objects.equal(_process, ((ApplyOnceOnMasterUpdateBehaviour) obj)._process);
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode() ^ Objects.hashCode(_minVersionToApplyFor, _process);
    }
}
