package de.braretix.onx.server.business;

/**
 * Role of the current node in the cluster.
 */
public enum ClusterPosition {
    /**
     * Behaviours limited to the master run only when the node holds this value.
     */
    MASTER,
    SLAVE
}
