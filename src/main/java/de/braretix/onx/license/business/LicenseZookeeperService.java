/*
 * On startup and on license-file change events, the master node reads the license file from the
 * URL given by LicenseService. It then stores the bytes in a persistent ZooKeeper node, and other
 * nodes do nothing. The node is created first and overwritten when it already exists. Errors are
 * logged and not rethrown, so a failure neither stops startup nor breaks the event handler.
 */
package de.braretix.onx.license.business;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.FileWatchService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.server.business.ClusterConfiguration;

import java.io.IOException;
import java.net.URL;

import javax.annotation.ParametersAreNonnullByDefault;
import jakarta.annotation.PostConstruct;

import org.apache.commons.io.IOUtils;
import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
/**
 * This class copies the license file to zookeeper
 */
public class LicenseZookeeperService implements ServerEventHandler {

    private static final String ZOOKEEPER_LICENSE_PATH = "/just/license";

    private static final Logger LOG = LoggerFactory.getLogger(LicenseZookeeperService.class);

    private final LicenseService _licenseService;

    private final CuratorFramework _curatorFramework;

    private final ClusterConfiguration _clusterConfiguration;

    @Autowired
    public LicenseZookeeperService(LicenseService licenseService, CuratorFramework curatorFramework,
        ClusterConfiguration clusterConfiguration) {
        _licenseService = licenseService;
        _curatorFramework = curatorFramework;
        _clusterConfiguration = clusterConfiguration;
    }

    @PostConstruct
    public void copyLicenseToZookeeper() {
        if (!_clusterConfiguration.isMaster()) {
            // only the master writes the license to zookeeper
            return;
        }

        final URL url = _licenseService.getLicenceFileURL();
        // With no license file, ZooKeeper is left untouched, so any node written earlier keeps its
        // old content.
        if (url == null) {
            LOG.info("No license file URL found.");
            return;
        }

        try {
            final byte[] bytes = IOUtils.toByteArray(url);
            persistLicenseToZookeeper(bytes);
            LOG.info("Successfully uploaded license to Zookeeper");
        } catch (IOException e) {
            LOG.error("Error loading license", e);
        } catch (Exception e) {
            LOG.error("Error uploading license to Zookeeper", e);
        }
    }

    /**
     * Create-then-update: creatingParentsIfNeeded builds any missing parent nodes on a first run,
     * and an existing node raises NodeExistsException.
     */
    private void persistLicenseToZookeeper(final byte[] bytes) throws Exception {
        try {
            _curatorFramework
                .create()
                .creatingParentsIfNeeded()
                .withMode(CreateMode.PERSISTENT)
                .forPath(ZOOKEEPER_LICENSE_PATH, bytes);
        } catch (KeeperException.NodeExistsException existsException) {
            // The node already exists, so its data is replaced with the new bytes.
            _curatorFramework.setData().forPath(ZOOKEEPER_LICENSE_PATH, bytes);
        }
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onLicenseFileChanged(FileWatchService.FileChangeEvent event) {
        // Only LICENSE_FILE_CHANGED triggers a reload. With AllowConcurrentEvents the event bus
        // may call this from several threads at once, so uploads can overlap.
        if (FileWatchService.FileChangeEvent.LICENSE_FILE_CHANGED.equals(event)) {
            // reload
            copyLicenseToZookeeper();
        }
    }
}
