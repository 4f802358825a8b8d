/*
 * Mirrors a fixed set of settings properties into ZooKeeper nodes once at bean startup and keeps
 * those nodes in step with later changes. For each path, copyProperties hands the property to
 * publishPropertyChanges, which registers a change listener and writes the current value. Both
 * writes go through storeInZookeeper, which creates the node or overwrites it when it already
 * exists. After all writes, deleteOldPaths removes a fixed list of retired nodes through
 * deleteFromZookeeper. ZooKeeper errors are logged and swallowed rather than thrown, so they do
 * not abort bean initialization.
 */
package de.braretix.onx.administration.business.impl;

import com.ellebex.superoperty.Property;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Charsets;

import jakarta.annotation.PostConstruct;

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
 * This Service clones the changes of specific host Properties and 
 * Superpertys to the zookeeper.
 */
@Service
@Profile("!test")
public class HostPropertiesToZookeeperCloner {
  private static final Logger LOG = LoggerFactory.getLogger(HostPropertiesToZookeeperCloner.class);

  /**
   * Checked for null in copyProperties; when it is null, nothing is written or deleted.
   */
  private final CuratorFramework _zookeeperClient;

  /**
   * Source of the Property objects whose string values are mirrored.
   */
  private final Settings _settings;

  @Autowired
  public HostPropertiesToZookeeperCloner(final CuratorFramework zookeeperClient, final Settings settings) {
    _zookeeperClient = zookeeperClient;
    _settings = settings;
  }

  private void storeInZookeeper(final String path, final String data) {
    // Both builders are prepared before the first attempt. The create path makes missing parent
    // nodes and a persistent node, so the value outlives this client's session.
    final ACLBackgroundPathAndBytesable<String> createBuilder =
      _zookeeperClient.create().creatingParentsIfNeeded().withMode(CreateMode.PERSISTENT);
    final SetDataBuilder updateBuilder = _zookeeperClient.setData();

    try {
      // Values are written as UTF-8 bytes. Creation is tried first; an existing node is the
      // expected case on every startup after the first and is handled below.
      createBuilder.forPath(path, data.getBytes(Charsets.UTF_8));
    } catch (final KeeperException.NodeExistsException e) {
      try {
        // Overwrites the existing node without a version, so the write applies whatever the node's
        // current version is.
        updateBuilder.forPath(path, data.getBytes(Charsets.UTF_8));
      } catch (final Exception e1) {
        // An update failure is only logged, leaving the node at its previous value.
        LOG.warn("Can not update " + path + " in zookeeper", e1);
      }
    } catch (final Exception e) {
      // Any other create failure, such as a lost connection, is logged and the value is not
      // written.
      LOG.warn("Can not create " + path + " in zookeeper", e);
    }
  }

  private void deleteFromZookeeper(final String path) {
    // guaranteed makes the client keep retrying the delete in the background if the connection
    // fails. deletingChildrenIfNeeded removes the whole subtree, since ZooKeeper refuses to delete
    // a node that has children.
    final BackgroundVersionable deleteBuilder = _zookeeperClient
      .delete()
      .guaranteed()
      .deletingChildrenIfNeeded();
    try {
      // A node that is already gone counts as success, so repeating the cleanup on every startup
      // is harmless.
      deleteBuilder.forPath(path);
    } catch (final KeeperException.NoNodeException e) {
      // that's fine
    } catch (final Exception e) {
      LOG.warn("Can not delete " + path + " in zookeeper", e);
    }
  }

  private void publishPropertyChanges(final String path, final Property property) {
    // The listener writes each later value to the same path, so the node follows runtime changes.
    // The current value is then written once, so the node is set even if the property never
    // changes.
    property.addSuperopertyChangeListener(event -> storeInZookeeper(path, event.getNewStringValue()));
    storeInZookeeper(path, property.getStringValue());
  }

  /**
   * Runs once after construction, synchronously during bean initialization.
   */
  @PostConstruct
  public void copyProperties() {
    // Without a client no listeners are registered either, so later property changes are not
    // mirrored.
    if (_zookeeperClient == null) {
      LOG.warn("No zookeeper configured. Can not clone host properties and Superoperty into zookeeper.");
      return;
    }

    // ada
    publishPropertyChanges("/just/config/just/ada/isBigFooterPageEnabled", _settings.isBigFooterPageEnabled());

    publishPropertyChanges("/just/config/just/ada/publicApiMenuEnabled", _settings.getIsPublicApiMenuEnabled());
    publishPropertyChanges("/just/config/just/ada/ssoConfigEnabled", _settings.getAdaSSOConfigEnabled());

    // drive
    publishPropertyChanges("/just/config/just/drive/historyCompactorCron", _settings.getHistoryCompactorCron());
    publishPropertyChanges("/just/config/just/drive/deletionDelay", _settings.getDriveDeletionDelay());
    publishPropertyChanges("/just/config/just/drive/upload/uploadMaxFileSize",
                           _settings.driveUploadMaxFileSize());
    publishPropertyChanges("/just/config/just/drive/upload/allowedMimeTypes",
                           _settings.driveUploadAllowedMimeTypes());

    // news
    publishPropertyChanges("/just/config/just/news/deletionDelay", _settings.getNewsDeletionDelay());
    publishPropertyChanges("/just/config/just/news/archiveEnabled", _settings.isNewsArchiveEnabledProperty());

    // notification
    publishPropertyChanges("/just/config/just/notification/mailCron", _settings.getNotificationMailCronProperty());

    // chat
    publishPropertyChanges("/just/config/just/chat/mailCron", _settings.getNewChatMessagesEmailSenderCronExpr());

    publishPropertyChanges("/just/config/just/chat/cleanupAfter", _settings.getCleanupChatsAfter());
    // wiki
    publishPropertyChanges("/just/config/just/wiki/cleanupAfter", _settings.getCleanupWikiAfter());

    // common
    publishPropertyChanges("/just/config/just/common/importPersonsEnabled",
                           _settings.getImportPersonsEnabledProperty());
    publishPropertyChanges("/just/config/just/common/scimEnabled", _settings.isScimEnabled());
    publishPropertyChanges("/just/config/just/common/antivirusEnabled", _settings.isAntivirusEnabled());
    publishPropertyChanges("/just/config/just/common/subdomainsEnabled", _settings.getSubdomainsEnabledProperty());
    publishPropertyChanges("/just/config/just/common/importUserGroupsEnabled",
                           _settings.getImportUserGroupsEnabled());
    publishPropertyChanges("/just/config/just/common/wikiApprovalProcessEnabled",
                           _settings.getWikiApprovalProcessEnabledProperty());

    // common
    publishPropertyChanges("/just/config/just/common/defaultDeletionDelay", _settings.getDefaultDeletionDelay());

    // Runs after publishing. None of the deleted paths is among those written above, so this order
    // does not change the outcome.
    deleteOldPaths();
  }

  /**
   * Each delete is independent: a failure on one path is logged and the remaining paths are still
   * tried.
   */
  private void deleteOldPaths() {
    deleteFromZookeeper("/just/config/just/common/nextSearchEnabled");
    deleteFromZookeeper("/just/config/just/common/authorizationServerEnabled");

    // Removed old Learning to Rank properties
    deleteFromZookeeper("/just/config/just/search/ltr/upcomingFeaturesStoreName");
    deleteFromZookeeper("/just/config/just/search/ltr/modelName");

    // Removed MFA Property
    deleteFromZookeeper("/just/config/just/common/MFAEnabled");

    // Removed Saml Property
    deleteFromZookeeper("/just/config/just/common/saml");

    // Removed Adfs Property
    deleteFromZookeeper("/just/config/just/common/adfsLoginEnabled");

    // Removed SSL Property
    deleteFromZookeeper("/just/config/just/common/ssl");

    // Removed public API flag
    deleteFromZookeeper("/just/config/just/common/publicAPIEnabled");

    // Removed Translation flag
    deleteFromZookeeper("/just/config/just/common/backendTranslationEnabled");

    // Remove event parties feature flag
    deleteFromZookeeper("/just/config/just/news/eventPartyFeatureEnabled");

    // Remove browser history setting
    deleteFromZookeeper("/just/config/just/common/browserHistoryEnabled");

    deleteFromZookeeper("/just/config/just/common/aiAssistantAllowed");

    // Remove tenant login design flag
    deleteFromZookeeper("/just/config/just/common/tenantLoginDesignEnabled");
    // Remove new login flag
    deleteFromZookeeper("/just/config/just/common/newLoginEnabled");
    // Remove tenantScopedEmailUniquenessEnabled
    deleteFromZookeeper("/just/config/just/common/tenantScopedEmailUniquenessEnabled");

    // Remove wiki notifications flag
    deleteFromZookeeper("/just/config/just/common/wikiNotificationsEnabled");

    // Remove ai assistant bubble
    deleteFromZookeeper("/just/config/just/mobile/aiAppEnabled");

    // Remove pin message feature flag
    deleteFromZookeeper("/just/config/just/chat/toggles/pinMessagesEnabled");
  }
}
