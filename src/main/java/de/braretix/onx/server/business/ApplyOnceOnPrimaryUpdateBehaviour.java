/*
 * Decides whether an update process should run for a newly installed version. It runs only on the
 * cluster's master node, only if no host has recorded an execution of this process type with an
 * equal or higher processor version, and only if the current version is at least the configured
 * minimum. Equality and hashing use the minimum version and the process info.
 */
package de.braretix.onx.server.business;

import com.google.common.base.Objects;
import com.google.common.base.Optional;

import de.braretix.onx.server.integration.persistence.model.DBJucoVersionUpdateProcess;
import de.braretix.onx.server.model.ComparableVersion;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ApplyOnceOnPrimaryUpdateBehaviour implements UpdateBehaviour {

  private static final Logger LOG = LoggerFactory.getLogger(ApplyOnceOnPrimaryUpdateBehaviour.class);

  private final String _minVersionToApplyFor;

  private final JucoVersionUpdateProcessInfo _process;

  ApplyOnceOnPrimaryUpdateBehaviour(
      final JucoVersionUpdateProcessInfo process,
      final String minVersionToApplyFor) {
    _process = process;
    _minVersionToApplyFor = minVersionToApplyFor;
  }

  @Override
  public boolean applyForNewVersion(final String currentVersion,
      final UpdateProcessInformationProvider infoProvider) {
    Optional<DBJucoVersionUpdateProcess> lastExecution = infoProvider.getLastExecutionOnAnyHost(_process.getProcessType());
    // If nothing has run yet, the process applies. A recorded run with a lower processor version
    // also lets a newer processor run again. An equal version blocks it.
    boolean applyForNewVersion = infoProvider.getClusterPosition() == ClusterPosition.MASTER
        && (!lastExecution.isPresent() || lastExecution.get().getProcessorVersion() < _process.getProcessorVersion());
    applyForNewVersion = applyForNewVersion
        && new ComparableVersion(_minVersionToApplyFor).compareTo(new ComparableVersion(currentVersion)) <= 0;
    if (applyForNewVersion) {
      LOG.info("Update process {} was not executed yet on any host and will be applied for version {}.", _process.asVersionString(), currentVersion);
    }
    return applyForNewVersion;
  }

  @Override
  public boolean equals(final Object obj) {
    return this == obj || (obj != null
        && obj instanceof ApplyOnceOnPrimaryUpdateBehaviour
        && com.google.common.base.Objects.equal(this._minVersionToApplyFor,
        ((ApplyOnceOnPrimaryUpdateBehaviour) obj)._minVersionToApplyFor)
        && com.google.common.base.Objects.equal(this._process,
        ((ApplyOnceOnPrimaryUpdateBehaviour) obj)._process));
  }

  @Override
  public int hashCode() {
    return getClass().getName().hashCode() ^ Objects.hashCode(_minVersionToApplyFor, _process);
  }

}
