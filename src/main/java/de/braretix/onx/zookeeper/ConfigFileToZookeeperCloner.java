/*
 * Publishes a chat email notification default from the profile configuration into a fixed
 * ZooKeeper node. It runs once after construction and again on each config file change event. Each
 * run re-reads the value and writes only when it differs from the last value this instance
 * published. The write creates the node if needed and otherwise overwrites it.
 */
package de.braretix.onx.zookeeper;

import com.google.common.base.Charsets;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.ConfigFileChangeEvent;
import de.braretix.onx.common.business.configfile.ProfileConfigService;

import jakarta.annotation.PostConstruct;

import java.util.Objects;
import java.util.Set;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.api.ACLBackgroundPathAndBytesable;
import org.apache.curator.framework.api.SetDataBuilder;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

/**
 * This class clones settings from the config file into zookeeper.
 */
@Service
@Profile("!test")
public class ConfigFileToZookeeperCloner {

    private static final Logger LOG = LoggerFactory.getLogger(ConfigFileToZookeeperCloner.class);
    private final CuratorFramework _zookeeperClient;
    private final ProfileConfigService _profileConfigService;

    /**
     * Last value this instance published; null until the first publish, so the first run always
     * writes.
     */
    private @Nullable Boolean _defaultChatEmailNotificationEnabled;

    @Autowired
    public ConfigFileToZookeeperCloner(final CuratorFramework zookeeperClient, final ProfileConfigService profileConfigService) {
        _zookeeperClient = zookeeperClient;
        _profileConfigService = profileConfigService;
    }

    /**
     * Creates the node as persistent along with any missing parents; if it already exists, its
     * data is overwritten instead. Other failures are only logged, so callers never get an
     * exception.
     */
    private void storeInZookeeper(final String path, String data) {
        final ACLBackgroundPathAndBytesable<String> createBuilder = _zookeeperClient.create().creatingParentsIfNeeded().withMode(CreateMode.PERSISTENT);
        final SetDataBuilder updateBuilder = _zookeeperClient.setData();

        try {
            createBuilder.forPath(path, data.getBytes(Charsets.UTF_8));
        } catch (KeeperException.NodeExistsException e) {
            try {
                updateBuilder.forPath(path, data.getBytes(Charsets.UTF_8));
            } catch (Exception e1) {
                LOG.warn("Can not update " + path + " in zookeeper", e1);
            }
        } catch (Exception e) {
            LOG.warn("Can not create " + path + " in zookeeper", e);
        }
    }

    /**
     * The event's content is ignored; any change triggers a full re-read and compare.
     */
    @Subscribe
    public void onConfigFileChanged(ConfigFileChangeEvent event) {
        copySettings();
    }


    @PostConstruct
    public void copySettings() {
        // Without a client nothing is written, and the cached value stays unset.
        if (_zookeeperClient == null) {
            LOG.warn("No zookeeper configured. Can not clone config file settings into zookeeper.");
            return;
        }

        publishDefaultChatEmailNotificationSetting();
    }

    private void publishDefaultChatEmailNotificationSetting() {
        // Reads the default for a set holding only the role named "PROFILE"; if that role is not
        // found, requireNonNull throws NullPointerException.
        boolean newValue = _profileConfigService.emailNotificationConcernMeDefault(Set.of(Objects.requireNonNull(PersonRole.getPersonRoleByName("PROFILE"))));

        // Example: a first run reading true writes "true"; a later run reading true writes
        // nothing; a run reading false then writes "false".
        if (_defaultChatEmailNotificationEnabled == null || newValue != _defaultChatEmailNotificationEnabled) {
            _defaultChatEmailNotificationEnabled = newValue;
            storeInZookeeper("/just/config/just/chat/defaultEmailNotificationEnabled", String.valueOf(newValue));
        }
    }

}
