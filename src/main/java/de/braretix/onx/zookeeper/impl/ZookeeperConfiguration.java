/*
 * Under the production Spring profile, wires a Curator client for ZooKeeper and exposes
 * configuration values held in ZooKeeper nodes as beans. One NodeCache bean per node keeps that
 * node's latest data locally, and Spring starts and closes the client and each cache through the
 * declared init and destroy methods. The configuration objects read the caches on every call, so
 * they follow updates without being rebuilt. JWT keys are stored base64-encoded and decoded on
 * read; text values are trimmed, with empty turned into null. The signing key configuration can
 * create its node with a fresh random key, and OpenID login values come from a TreeCache that this
 * class starts itself.
 */
package de.braretix.onx.zookeeper.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Charsets;
import com.google.common.base.Strings;

import de.braretix.onx.util.server.SecureRandomUtil;
import de.braretix.onx.zookeeper.JwtKeyConfiguration;
import de.braretix.onx.zookeeper.JwtSigningKeyConfiguration;
import de.braretix.onx.zookeeper.LTRSearchConfiguration;
import de.braretix.onx.zookeeper.OpenIdLoginConfiguration;

import java.util.Base64;
import java.util.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.api.ACLBackgroundPathAndBytesable;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.curator.framework.recipes.cache.NodeCacheListener;
import org.apache.curator.framework.recipes.cache.TreeCache;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.zookeeper.CreateMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@Profile("production")
@ParametersAreNonnullByDefault
public class ZookeeperConfiguration {
  private static final Logger LOGGER = LoggerFactory.getLogger(ZookeeperConfiguration.class);

  private static final int ZOOKEEPER_BASE_SLEEP_TIME_MS = 1000;
  private static final int ZOOKEEPER_MAX_RETRIES = 10;
  /**
   * The same node that jwtSigningKeyNodeCache watches, so a key written here shows up in that
   * cache.
   */
  private static final String ZOOKEEPER_PATH_FOR_PLAINTEXT_JWT_SIGNING_KEY = "/just/config/common/jwt/jwtSigningKey";

  @Nonnull
  @Bean(destroyMethod = "close", initMethod = "start", name = "curator")
  public CuratorFramework curator(@Value("${zookeeper.connectString}") String zookeeperConnectString) {
    // Retries start at about one second and back off exponentially for up to ten attempts before a
    // ZooKeeper operation gives up.
    return CuratorFrameworkFactory.newClient(zookeeperConnectString, new ExponentialBackoffRetry(ZOOKEEPER_BASE_SLEEP_TIME_MS, ZOOKEEPER_MAX_RETRIES));
  }

  @Nonnull
  @Bean(destroyMethod = "close", initMethod = "start", name = "jwtPublicKeyNodeCache")
  public NodeCache jwtPublicKeyNodeCache(CuratorFramework curator) {
    // Each cache uses the injected curator client; the cache holds null data until the node exists
    // and has been loaded.
    return new NodeCache(curator, "/just/config/common/jwt/publicKey");

  }

  @Nonnull
  @Bean(destroyMethod = "close", initMethod = "start", name = "jwtPrivateKeyNodeCache")
  public NodeCache jwtPrivateKeyNodeCache(CuratorFramework curator) {
    return new NodeCache(curator, "/just/config/common/jwt/privateKey");
  }

  @Nonnull
  @Bean(destroyMethod = "close", initMethod = "start", name = "jwtSigningKeyNodeCache")
  public NodeCache jwtSigningKeyNodeCache(CuratorFramework curator) {
    return new NodeCache(curator, "/just/config/common/jwt/jwtSigningKey");
  }

  @Nonnull
  @Bean(destroyMethod = "close", initMethod = "start", name = "justSearchUpcomingFeatureStore")
  public NodeCache justSearchUpcomingFeatureStore(CuratorFramework curator) {
    return new NodeCache(curator, "/just/search/ltr/featureStoreName/" + "justSearchUpcomingFeatureStore");
  }

  @Nonnull
  @Bean(destroyMethod = "close", initMethod = "start", name = "justSearchModel")
  public NodeCache justSearchModel(CuratorFramework curator) {
    return new NodeCache(curator, "/just/search/ltr/modelStoreName/" + "justSearchModel");
  }

  @Nonnull
  @Bean(destroyMethod = "close", initMethod = "start", name = "justSearchLtrServiceEndpointUrl")
  public NodeCache justSearchLtrServiceEndpointUrl(CuratorFramework curator) {
    return new NodeCache(curator, "/just/search/ltr/service/endpointURL");
  }

  @Nonnull
  @Bean(name = "jwtKeyConfiguration")
  public JwtKeyConfiguration jwtConfiguration(@Qualifier("jwtPublicKeyNodeCache") NodeCache jwtPublicKeyNodeCache, @Qualifier("jwtPrivateKeyNodeCache") NodeCache jwtPrivateKeyNodeCache) {
    return new JwtKeyConfiguration() {
      @Override
      public byte[] getPublicKey() {
        return getBase64BytesFromNodeCache(jwtPublicKeyNodeCache);
      }

      @Override
      public byte[] getPrivateKey() {
        return getBase64BytesFromNodeCache(jwtPrivateKeyNodeCache);
      }

      @Override
      public void addChangeListener(final JwtConfigurationListener listener) {
        // One runnable serves both caches: a change to either node rereads both keys and calls the
        // listener only when both are non-null and non-empty, so it never receives half a key
        // pair.
        final Runnable collectingListener = () -> {
          final byte[] privateKey = getPrivateKey();
          final byte[] publicKey = getPublicKey();
          if (privateKey == null || privateKey.length == 0) {
            LOGGER.debug("no private key configured... ignoring jwt config changes");
            return;
          }
          if (publicKey == null || publicKey.length == 0) {
            LOGGER.debug("no public key configured... ignoring jwt config changes");
            return;
          }
          listener.onChange(publicKey, privateKey);
        };
        // must first add listeners and then access data, otherwise data could change before listener is registered
        addListener(jwtPublicKeyNodeCache, collectingListener);
        addListener(jwtPrivateKeyNodeCache, collectingListener);
      }
    };
  }

  @Nonnull
  @Bean(name = "jwtSigningKeyConfiguration")
  public JwtSigningKeyConfiguration jwtSigningKeyConfiguration(final @Qualifier("jwtSigningKeyNodeCache") NodeCache jwtSigningKeyNodeCache, final CuratorFramework curator) {
    // Each call first looks at the cached node, and only when the node is absent does it generate
    // and store a new key.
    return () -> {
      byte[] keyBytes = getBase64BytesFromNodeCache(jwtSigningKeyNodeCache);
      if (keyBytes != null) {
        LOGGER.debug("Loaded signing jwt key from zookeeper");
        return Optional.of(keyBytes);
      }
      // The 32 random bytes are stored base64-encoded, matching how getBase64BytesFromNodeCache
      // decodes them on later reads.
      keyBytes = SecureRandomUtil.randomBytes(32);
      final ACLBackgroundPathAndBytesable<String> createBuilder =
          curator.create()
              .creatingParentsIfNeeded()
              .withMode(CreateMode.PERSISTENT);
      try {
        createBuilder.forPath(ZOOKEEPER_PATH_FOR_PLAINTEXT_JWT_SIGNING_KEY, Base64.getEncoder().encode(keyBytes));
      } catch (final Exception e) {
        LOGGER.error("Error storing signing JWT key in zookeeper", e );
        return Optional.empty();
      }
      LOGGER.debug("Stored signing jwt key into zookeeper");
      return Optional.ofNullable(keyBytes);
    };
  }

  @Nonnull
  @Bean(name = "ltrSearchConfiguration")
  public LTRSearchConfiguration ltrSearchConfiguration(
      @Value("${just-search-ltr.internal.url}") String searchLtrInternalUrl,
      @Qualifier("justSearchUpcomingFeatureStore") NodeCache justSearchUpcomingFeatureStore,
      @Qualifier("justSearchModel") NodeCache justSearchModel,
      @Qualifier("justSearchLtrServiceEndpointUrl") NodeCache justSearchLtrServiceEndpointUrl,
      Settings settings) {

    return new LTRSearchConfiguration() {

      @Override
      public String getJustSearchUpcomingFeatureStoreName() {
        // Read afresh on each call; a missing node or whitespace-only content gives null.
        return getStringFromNodeCache(justSearchUpcomingFeatureStore);
      }

      @Override
      public String getJustSearchModelStoreName() {
        return getStringFromNodeCache(justSearchModel);
      }

      /**
       * Always returns the configured internal URL; the endpoint node in zookeeper is not consulted.
       */
      @Override
      public String getJustSearchLtrServiceEndpointUrl() {

        return searchLtrInternalUrl;

      }
    };

  }

  @Bean(destroyMethod = "close")
  public OpenIdLoginConfiguration openIdLoginConfig(CuratorFramework curator) throws Exception {
    new NodeCache(curator, "/just/config/common/just_login/client_secret");
    // One TreeCache covers the whole login subtree, so each getter looks up its child by full
    // path.
    TreeCache justLoginCache = new TreeCache(curator, "/just/config/common/just_login");
    justLoginCache.start();
    return new OpenIdLoginConfiguration() {

      @Override
      @CheckForNull
      public String getOpenIdLoginMobileClientId() {
        // A child that is absent or not yet loaded yields null, as does one whose trimmed content
        // is empty.
        return Optional.ofNullable(justLoginCache.getCurrentData("/just/config/common/just_login/client_id_mobile")).map(ZookeeperConfiguration::getStringValue)
          .orElse(null);
      }

      @Override
      public String getOpenIdLoginClientId() {
        return Optional.ofNullable(justLoginCache.getCurrentData("/just/config/common/just_login/client_id")).map(ZookeeperConfiguration::getStringValue)
          .orElse(null);
      }

      @Override
      public String getOpenIdLoginClientSecret() {
        return Optional.ofNullable(justLoginCache.getCurrentData("/just/config/common/just_login/client_secret")).map(ZookeeperConfiguration::getStringValue)
          .orElse(null);
      }

      @Override
      public void close() throws Exception {
        justLoginCache.close();
      }

    };
  }

  @CheckForNull
  private static String getStringValue(final ChildData childData) {
    // Node data is decoded as UTF-8 and trimmed, so surrounding whitespace or a trailing newline
    // in the node is ignored.
    return Strings.emptyToNull(new String(childData.getData(), Charsets.UTF_8).trim());
  }

  @CheckForNull
  private static String getStringFromNodeCache(final NodeCache cache) {
    final byte[] bytes = getBytesFromNodeCache(cache);
    return bytes != null ? Strings.emptyToNull(new String(bytes, Charsets.UTF_8).trim()) : null;
  }

  @CheckForNull
  private static byte[] getBytesFromNodeCache(final NodeCache cache) {
    final ChildData currentData = cache.getCurrentData();
    // Null when the node does not exist or the cache has not loaded it yet.
    return currentData != null ? currentData.getData() : null;
  }

  @CheckForNull
  private static byte[] getBase64BytesFromNodeCache(final NodeCache cache) {
    final byte[] bytes = getBytesFromNodeCache(cache);
    // Base64.getDecoder().decode throws IllegalArgumentException for content that is not valid
    // base64; absent data yields null.
    return bytes != null ? Base64.getDecoder().decode(bytes) : null;
  }

  @CheckForNull
  private static String getPathOfNodeCache(final NodeCache cache) {
    final ChildData currentData = cache.getCurrentData();
    // Used only to name the path in log messages; it is null when the cache holds no data.
    return currentData != null ? currentData.getPath() : null;
  }

  private static void addListener(final NodeCache cache, final Runnable listener) {
    // Wraps the runnable so that a RuntimeException is logged instead of propagating into the
    // cache's listener handling.
    final NodeCacheListener ncl = () -> {
      try {
        listener.run();
      } catch (final RuntimeException re) {
        LOGGER.error("processing change on " + getPathOfNodeCache(cache) + " raised exception: ", re);
      }
    };
    cache.getListenable().addListener(ncl);
    try {
      // The immediate call delivers the current value at once; nodeChanged declares Exception,
      // hence the broader catch around it.
      ncl.nodeChanged();
    } catch (final Exception e) {
      LOGGER.error("processing initial value on path " + getPathOfNodeCache(cache) + " raised exception: ", e);
    }
  }
}
