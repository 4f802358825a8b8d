/*
 * Publishes selected settings into ZooKeeper when the bean starts, and keeps them in sync
 * afterwards. The bean only exists under the "production" profile. copyProperties runs after
 * injection and, for each Property taken from Settings, does two things: it writes the current
 * string value to a fixed node path, and it registers a change listener that writes each later
 * value to the same path. All writes go through storeInZookeeper, which creates the node or
 * overwrites it if it already exists. Once publishing is done, a fixed list of retired paths is
 * removed through deleteFromZookeeper. Any ZooKeeper failure is logged as a warning and never
 * reaches the caller.
 */
package de.braretix.onx.administration.business.impl;

import com.ellebex.superoperty.Property;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Charsets;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.PostConstruct;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.api.ACLBackgroundPathAndBytesable;
import org.apache.curator.framework.api.BackgroundVersionable;
import org.apache.curator.framework.api.SetDataBuilder;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

/**
 * Copies some properties from host.properties file into Zookeeper. Will be also called, if
 * a property was changed with the Administration UI.
 */
@Service
@Profile("production")
@ParametersAreNonnullByDefault
public class HostPropertiesToZookeeperCloner {
    /**
     * Prefix of all keys that are used in JUST.
     */
    private static final String JUST_CONFIG_PATH = "/just/config/";

    /**
     * Prefix of all keys that are feature toggles.
     */
    private static final String FEATURE_TOGGLES_PATH = JUST_CONFIG_PATH + "common/features/";

    private static final Logger LOG = LoggerFactory.getLogger(HostPropertiesToZookeeperCloner.class);

    /**
     * Curator client shared by every write and delete; copyProperties checks it for null before
     * any use.
     */
    private final CuratorFramework _zookeeperClient;

    /**
     * Source of every Property object published here; the listeners added later stay attached to
     * these objects.
     */
    private final Settings _settings;

    @Autowired
    public HostPropertiesToZookeeperCloner(final CuratorFramework zookeeperClient,
            final Settings settings) {
        super();
        this._zookeeperClient = zookeeperClient;
        this._settings = settings;
    }

    /**
     * Writes data under path as UTF-8 bytes, creating it as a persistent node with any missing
     * parents. If the node already exists, it overwrites it instead. For example, the first start
     * creates /just/chat/cleanupAfter; a later start gets NodeExistsException on create and falls
     * back to setData. Errors are only logged, so a failing path does not stop the paths that
     * follow.
     */
    private void storeInZookeeper(final String path, final String data) {

        final ACLBackgroundPathAndBytesable<String> createBuilder =
            _zookeeperClient.create().creatingParentsIfNeeded().withMode(CreateMode.PERSISTENT);
        // Built up front so the NodeExistsException handler can use it; no version is given, so
        // the update replaces whatever version is stored.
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
     * Removes path together with its whole subtree. guaranteed() makes Curator keep retrying the
     * delete in the background if the connection fails. A missing node is ignored, so repeated
     * starts do not log for paths that are already gone.
     */
    private void deleteFromZookeeper(final String path) {
        final BackgroundVersionable deleteBuilder = _zookeeperClient.delete().guaranteed().deletingChildrenIfNeeded();
        try {
            deleteBuilder.forPath(path);
        } catch (KeeperException.NoNodeException e) {
            // node is already gone
        } catch (Exception e) {
            LOG.warn("Can not delete " + path + " in zookeeper", e);
        }
    }

    /**
     * Places name under FEATURE_TOGGLES_PATH; for example "drive/sync" becomes
     * "/just/config/common/features/drive/sync".
     */
    private void publishFeatureToggleChanges(
            final String name, final Property property) {
        publishPropertyChanges(FEATURE_TOGGLES_PATH + name, property);
    }

    /**
     * Subscribes first and then writes the current value, so ZooKeeper matches the property from
     * now on. Each call adds a new listener, so publishing the same property twice would write the
     * node twice on every change.
     */
    private void publishPropertyChanges(final String path, final Property property) {
        property.addSuperopertyChangeListener(event -> storeInZookeeper(path, event.getNewStringValue()));

        storeInZookeeper(path, property.getStringValue());
    }

    /**
     * Runs once after construction; all paths are published first, then the retired ones are
     * deleted.
     */
    @PostConstruct
    public void copyProperties() {
        if (_zookeeperClient == null) {
            LOG.warn("No zookeeper configured. Can not clone host properties and Superoperty into zookeeper.");
            return;
        }

        // Some paths sit under JUST_CONFIG_PATH and others directly under /just/; readers use the
        // exact path, so any change here must match them.
        publishPropertyChanges(JUST_CONFIG_PATH + "common/ada/ssoConfigEnabled", _settings.getAdaSSOConfigEnabled());

        publishPropertyChanges("/just/drive/publicLinksEnabled", _settings.drivePublicLinksEnabled());
        publishPropertyChanges("/just/drive/historyCompactorCron", _settings.getHistoryCompactorCron());

        publishPropertyChanges(JUST_CONFIG_PATH + "common/drive/upload/uploadMaxFileSize", _settings.driveUploadMaxFileSize());
        publishPropertyChanges(JUST_CONFIG_PATH + "common/drive/upload/allowedMimeTypes", _settings.driveUploadAllowedMimeTypes());


        publishPropertyChanges("/just/notification/mailCron", _settings.getNotificationMailCronProperty());
        publishPropertyChanges("/just/chat/mailCron", _settings.getNewChatMessagesEmailSenderCronExpr());
        publishPropertyChanges("/just/chat/cleanupAfter", _settings.getCleanupChatsAfter());
        publishPropertyChanges("/just/wiki/cleanupAfter", _settings.getCleanupWikiAfter());

        // getAdfsEnabledProperty and isAdfsEnabledProperty (see below) are two separate getters
        // written to two different nodes, adfsEnabled and adfsLoginEnabled.
        publishPropertyChanges(JUST_CONFIG_PATH + "common/adfsEnabled", _settings.getAdfsEnabledProperty());
        publishPropertyChanges(JUST_CONFIG_PATH + "common/importPersonsEnabled", _settings.getImportPersonsEnabledProperty());

        publishPropertyChanges(JUST_CONFIG_PATH + "common/piwik/piwikUrl", _settings.getPiwikUrlProperty());
        publishPropertyChanges(JUST_CONFIG_PATH + "common/piwik/siteId", _settings.getPiwikSiteIdProperty());
        publishPropertyChanges(JUST_CONFIG_PATH + "common/piwik/tokenAuth", _settings.getPiwikTokenAuthProperty());
        publishPropertyChanges(JUST_CONFIG_PATH + "common/piwik/mobileTrackingEnabled", _settings.getMobileTrackingEnabledProperty());

        publishPropertyChanges("/just/browser-push/browserPushServiceEnabled", _settings.getBrowserPushServiceEnabledProperty());

        publishPropertyChanges(JUST_CONFIG_PATH + "common/adfsLoginEnabled", _settings.isAdfsEnabledProperty());
        publishPropertyChanges(JUST_CONFIG_PATH + "common/news/deletionDelay", _settings.getNewsDeletionDelay());
        publishPropertyChanges(JUST_CONFIG_PATH + "common/drive/deletionDelay", _settings.getDriveDeletionDelay());

        // Runs after publishing, so a retired path that also appears in the publish list above
        // would end up deleted.
        deleteOldPaths();
    }

    /**
     * Each deletion is independent; a failure on one path is logged and the rest still run.
     */
    private void deleteOldPaths() {
        if (_zookeeperClient == null) {
            return;
        }
        deleteFromZookeeper("/just/url/protocol");
        deleteFromZookeeper("/just/url/domain");
        deleteFromZookeeper("/just/features/drive/sync");
        deleteFromZookeeper("/just/features/drive/createEmptyFile");
        deleteFromZookeeper(FEATURE_TOGGLES_PATH + "drive/sync");
        deleteFromZookeeper(FEATURE_TOGGLES_PATH + "drive/createEmptyFile");
        deleteFromZookeeper("/just/drive/sync/jwtKey");
        deleteFromZookeeper(FEATURE_TOGGLES_PATH + "judo/videoConversionEnabled");
        deleteFromZookeeper(FEATURE_TOGGLES_PATH + "people/groupsEnabled");
        deleteFromZookeeper(FEATURE_TOGGLES_PATH + "oAuthResourceServerEnabled");
        deleteFromZookeeper(FEATURE_TOGGLES_PATH + "vsl/profileVSLEnabled");
        deleteFromZookeeper(FEATURE_TOGGLES_PATH + "people/fieldSearchEnabled");
        deleteFromZookeeper(JUST_CONFIG_PATH + "common/people/groupsEnabled");
        deleteFromZookeeper("/just/drive/mergeChangesCron");
        deleteFromZookeeper(FEATURE_TOGGLES_PATH + "news/snowballEnabled");
        deleteFromZookeeper(FEATURE_TOGGLES_PATH + "admin/adminTenantManagementEnabled");
        deleteFromZookeeper(JUST_CONFIG_PATH + "common/newLoginPageEnabled");
        deleteFromZookeeper("/just/url/systemDomainPrefix");
        deleteFromZookeeper("/just/drive/uploadMaxFileSize");
    }

}
