/*
 * Decides whether an update process should run, given the current version and a provider of
 * execution history and cluster position. Static factories build the once-on-master,
 * once-on-primary and once-on-all-nodes rules from a process and a minimum version. The shared
 * UPDATE_ALWAYS_ON_MASTER constant ignores history entirely.
 */
package de.braretix.onx.server.business;

import com.google.common.base.Optional;

import de.braretix.onx.server.integration.persistence.model.DBJucoVersionUpdateProcess;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface UpdateBehaviour {

    boolean applyForNewVersion(String currentVersion, UpdateProcessInformationProvider infoProvider);

    /**
     * Runs at most once per processor version across all hosts, and only on a MASTER node.
     */
    static @Nonnull UpdateBehaviour onceOnMasterForVersion(final JucoVersionUpdateProcessInfo process,
                                                           final String minVersionToApplyFor) {
        return new ApplyOnceOnMasterUpdateBehaviour(process, minVersionToApplyFor);
    }

    static @Nonnull UpdateBehaviour onceOnPrimaryForVersion(final JucoVersionUpdateProcessInfo process,
                                                            final String minVersionToApplyFor) {
        return new ApplyOnceOnPrimaryUpdateBehaviour(process, minVersionToApplyFor);
    }

    /**
     * Runs at most once per processor version on each host, whatever its cluster role.
     */
    static @Nonnull UpdateBehaviour onceOnAllNodesForVersion(final JucoVersionUpdateProcessInfo process,
                                                             final String minVersionToApplyFor) {
        return new ApplyOnceOnAllNodesUpdateBehaviour(process, minVersionToApplyFor);
    }

    static @Nonnull UpdateBehaviour alwaysOnMaster() {
        return UPDATE_ALWAYS_ON_MASTER;
    }

    /**
     * Ignores version and history, so it returns true on every check made on a MASTER and false on
     * a SLAVE.
     */
    UpdateBehaviour UPDATE_ALWAYS_ON_MASTER = new UpdateBehaviour() {

        @Override
        public boolean applyForNewVersion(final String currentVersion,
                                          final UpdateProcessInformationProvider historyProvider) {
            return historyProvider.getClusterPosition() == ClusterPosition.MASTER;
        }

        @Override
        public boolean equals(final Object other) {
            // Any instance of this anonymous class equals any other, and hashCode uses only the
            // class name to stay consistent with that.
            return other != null && other.getClass().equals(getClass());
        }

        @Override
        public int hashCode() {
            return getClass().getName().hashCode();
        }
    };

    /**
     * Supplied by the caller of applyForNewVersion. Behaviours read the last run of a process type
     * either across all hosts or on the current host only, and read the node's cluster position.
     */
    @ParametersAreNonnullByDefault
    interface UpdateProcessInformationProvider {

        @Nonnull Optional<DBJucoVersionUpdateProcess> getLastExecutionOnAnyHost(JucoVersionUpdateProcess processType);

        @Nonnull Optional<DBJucoVersionUpdateProcess> getLastExecutionOnCurrentHost(JucoVersionUpdateProcess processType);

        @Nonnull ClusterPosition getClusterPosition();
    }
}
