/*
 * Exposes this node's cluster position, which is bound once at construction from the
 * justconnect.cluster.position property, and answers whether that position is MASTER.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.server.business.ClusterConfiguration;
import de.braretix.onx.server.business.ClusterPosition;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/** Implementation of {@link ClusterConfiguration}. */
@Service
@ParametersAreNonnullByDefault
public class ClusterConfigurationImpl implements ClusterConfiguration {

	private final ClusterPosition _clusterPosition;

	/**
	 * Constructor.
	 *
	 * @param clusterPosition
	 *            cluster position.
	 */
	@Autowired
	public ClusterConfigurationImpl(
			@Value("${justconnect.cluster.position}") final ClusterPosition clusterPosition) {
		_clusterPosition = clusterPosition;
	}

	@Override
	public boolean isMaster() {
		// Any position other than MASTER yields false.
		return _clusterPosition == ClusterPosition.MASTER;
	}

	@Override
	public ClusterPosition getClusterPosition() {
		return _clusterPosition;
	}

}
