/*
 * Exposes the cluster role both as a master flag and as a ClusterPosition.
 */
package de.braretix.onx.server.business;

import javax.annotation.Nonnull;

public interface ClusterConfiguration {

    boolean isMaster();

    @Nonnull ClusterPosition getClusterPosition();
}
