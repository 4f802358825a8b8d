/*
 * Deletes leftover Kafka topics once at application startup, and is turned off under the
 * integration-test profile. Spring injects the connection settings through the constructor and
 * then calls afterPropertiesSet, which does nothing when no bootstrap servers are configured.
 * Otherwise it builds an admin client, lists all topics, keeps those whose names start with one of
 * the fixed prefixes and deletes them in a single request. Interrupted, failed or timed-out
 * listing and deletion are logged, not rethrown, so startup goes on.
 */
package de.braretix.onx.kafka.impl;

import static org.apache.kafka.clients.CommonClientConfigs.SECURITY_PROTOCOL_CONFIG;
import static org.apache.kafka.common.config.SslConfigs.SSL_KEYSTORE_LOCATION_CONFIG;
import static org.apache.kafka.common.config.SslConfigs.SSL_KEYSTORE_TYPE_CONFIG;
import static org.apache.kafka.common.config.SslConfigs.SSL_TRUSTSTORE_LOCATION_CONFIG;
import static org.apache.kafka.common.config.SslConfigs.SSL_TRUSTSTORE_TYPE_CONFIG;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.AdminClientConfig;
import org.apache.kafka.clients.admin.ListTopicsResult;
import org.apache.kafka.clients.admin.TopicListing;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile("!integration-test")
public class KafkaTopicCleanupService implements InitializingBean {
  /**
   * Seconds to wait for the topic listing; it is paired with TimeUnit.SECONDS below, and running
   * out raises TimeoutException.
   */
  public static final int LISTING_TIMEOUT = 10;

  private static final Logger LOG = LoggerFactory.getLogger(KafkaTopicCleanupService.class);

  /**
   * These entries are prefixes matched with startsWith, not exact names, so
   * "just.item.visibilityChangedV2" would be deleted as well.
   */
  private static final List<String> TOPICS_TO_CLEANUP = List.of(
          "just.browserpush.dispatch",
          "just.wiki.drive-file-migration",
          "just.drive.wiki-drive-file-migration.results",
          "just.item.visibilityChanged",
          "just.news.searchIndexQueue",
          "just.drive.wiki.migration.result",
          "just.drive.wiki.migration.input"
  );

  private final String _bootstrapServers;
  private final String _securityProtocol;
  private final String _keystoreLocation;
  private final String _keystoreType;
  private final String _truststoreLocation;
  private final String _truststoreType;

  public KafkaTopicCleanupService(
          @Value("${kafka.bootstrapServers:}") final String bootstrapServers,
          @Value("${kafka.security.protocol:}") final String securityProtocol,
          @Value("${kafka.ssl.keystore.location:}") final String keystoreLocation,
          @Value("${kafka.ssl.keystore.type:}") final String keystoreType,
          @Value("${kafka.ssl.truststore.location:}") final String truststoreLocation,
          @Value("${kafka.ssl.truststore.type:}") final String truststoreType) {
    _bootstrapServers = bootstrapServers;
    _securityProtocol = securityProtocol;
    _keystoreLocation = keystoreLocation;
    _keystoreType = keystoreType;
    _truststoreLocation = truststoreLocation;
    _truststoreType = truststoreType;
  }

  @Override
  public void afterPropertiesSet() {
    // An empty or null bootstrap setting means no broker is set up, so no client is created and
    // nothing is deleted.
    if (Strings.isNullOrEmpty(_bootstrapServers)) {
      return;
    }

    // Map.of rejects null values, which cannot occur here because every property defaults to "".
    // The copy into a HashMap lets the security protocol be added afterwards.
    final Map<String, Object> config = new HashMap<>(Map.of(
            AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG, _bootstrapServers,
            SSL_KEYSTORE_LOCATION_CONFIG, _keystoreLocation,
            SSL_KEYSTORE_TYPE_CONFIG, _keystoreType,
            SSL_TRUSTSTORE_LOCATION_CONFIG, _truststoreLocation,
            SSL_TRUSTSTORE_TYPE_CONFIG, _truststoreType
    ));
    // The protocol is left out when unset, so the client's default applies.
    if (!Strings.isNullOrEmpty(_securityProtocol)) {
      config.put(SECURITY_PROTOCOL_CONFIG, _securityProtocol);
    }

    // try-with-resources closes the admin client even when listing or deletion fails.
    try (final AdminClient adminClient = AdminClient.create(config)) {
      final ListTopicsResult result = adminClient.listTopics();
      final List<String> topicsToDelete = result.listings().get(LISTING_TIMEOUT, TimeUnit.SECONDS).stream()
              .map(TopicListing::name)
              .filter(s -> TOPICS_TO_CLEANUP.stream().anyMatch(s::startsWith))
              .collect(Collectors.toList());
      if (!topicsToDelete.isEmpty()) {
        LOG.info("Will delete the following old topics:");
        topicsToDelete.forEach(LOG::info);
        // The get call has no timeout, so startup blocks until the broker answers. A failure on
        // any single topic comes back as an ExecutionException.
        adminClient.deleteTopics(topicsToDelete).all().get();
        LOG.info("Topics deleted successfully");
      }
    } catch (final InterruptedException | ExecutionException | TimeoutException e) {
      // The exception is logged and swallowed, so the bean still initializes and the application
      // starts with the topics left in place.
      LOG.error("Error when trying to delete old topics", e);
    }

  }
}
