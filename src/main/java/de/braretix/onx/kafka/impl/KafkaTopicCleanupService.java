/*
 * Deletes leftover Kafka topics once, when Spring finishes creating this bean, in every profile
 * except integration-test. The connection and SSL settings arrive as constructor-injected
 * properties, each defaulting to an empty string. afterPropertiesSet builds an admin client config
 * from them, lists the broker's topics, keeps those whose names start with a prefix in
 * TOPICS_TO_CLEANUP, and deletes them in one request. Without configured bootstrap servers the
 * whole step is skipped.
 */
package de.braretix.onx.kafka.impl;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.apache.kafka.clients.admin.AdminClient;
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
     * Seconds to wait for the topic listing before a TimeoutException is raised, which is logged
     * and ends the cleanup.
     */
    public static final int LISTING_TIMEOUT = 10;
    private static final Logger LOG = LoggerFactory.getLogger(KafkaTopicCleanupService.class);
    /**
     * These are prefixes, not exact names. A topic matches if its name starts with any entry, so
     * "just.news.searchIndexQueue" also matches "just.news.searchIndexQueue.retry". Topics that are
     * declared or used here are not listed.
     */
    private static final List<String> TOPICS_TO_CLEANUP = List.of("just.browserpush.dispatch",
            "just.wiki.drive-file-migration", "just.drive.wiki-drive-file-migration.results",
            "just.item.visibilityChanged", "just.news.searchIndexQueue", "just.drive.wiki.migration.result",
            "just.drive.wiki.migration.input", "just.admin.oauth_client_registration");

    private final String _bootstrapServers;
    private final String _securityProtocol;
    private final String _keystoreLocation;
    private final String _keystoreType;
    private final String _truststoreLocation;
    private final String _truststoreType;

    public KafkaTopicCleanupService(@Value("${kafka.bootstrapServers:}") final String bootstrapServers,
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
        // With no bootstrap servers there is no Kafka to talk to, so startup continues without
        // creating an admin client.
        if (Strings.isNullOrEmpty(_bootstrapServers)) {
            return;
        }

        // Map.of rejects null values. The empty-string defaults above keep every entry non-null. An
        // empty security protocol is left out, so the client default applies.
        Map<String, Object> config = new HashMap<>(Map.of("bootstrap.servers", _bootstrapServers,
                "ssl.keystore.location", _keystoreLocation, "ssl.keystore.type", _keystoreType,
                "ssl.truststore.location", _truststoreLocation, "ssl.truststore.type", _truststoreType));
        if (!Strings.isNullOrEmpty(_securityProtocol)) {
            config.put("security.protocol", _securityProtocol);
        }
        // try-with-resources closes the admin client on every path, including when a wait fails.
        try (AdminClient adminClient = AdminClient.create(config)) {
            final ListTopicsResult result = adminClient.listTopics();
            // Blocks up to LISTING_TIMEOUT seconds. A listed topic named
            // just.item.visibilityChanged-dlq passes the filter because it starts with
            // just.item.visibilityChanged, while just.item.created does not.
            final List<String> topicsToDelete = result.listings()
                    .get(LISTING_TIMEOUT, TimeUnit.SECONDS)
                    .stream()
                    .map(TopicListing::name)
                    .filter(s -> TOPICS_TO_CLEANUP.stream().anyMatch(s::startsWith))
                    .collect(Collectors.toList());

            if (!topicsToDelete.isEmpty()) {
                LOG.info("Will delete the following old topics:");
                topicsToDelete.forEach(LOG::info);
                // Waits for every deletion to finish, with no time limit; a failure of any one
                // topic surfaces as an ExecutionException.
                adminClient.deleteTopics(topicsToDelete).all().get();
                LOG.info("Topics deleted successfully");
            }
        } catch (final InterruptedException | ExecutionException | TimeoutException e) {
            LOG.error("Error when trying to delete old topics", e);
        }
    }
}
