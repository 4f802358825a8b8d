/*
 * Exposes this node's position in the cluster. The position is read once from the
 * justconnect.cluster.position property and converted by Spring into a ClusterPosition constant,
 * so callers can ask for the raw position or only whether it is PRIMARY.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.server.business.ClusterConfiguration;
import de.braretix.onx.server.business.ClusterPosition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ClusterConfigurationImpl implements ClusterConfiguration {

    private final ClusterPosition _clusterPosition;

    @Autowired
    public ClusterConfigurationImpl(@Value("${justconnect.cluster.position}") final ClusterPosition clusterPosition) {
        _clusterPosition = clusterPosition;
    }

    @Override
    public boolean isPrimary() {
        return _clusterPosition == ClusterPosition.PRIMARY;
    }

    @Override
    public ClusterPosition getClusterPosition() {
        return _clusterPosition;
    }
}
