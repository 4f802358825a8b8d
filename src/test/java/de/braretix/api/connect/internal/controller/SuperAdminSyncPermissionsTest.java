/*
 * Checks that the permission sync republishes data migrated in over Kafka. The test feeds one
 * tenant and one news channel into the migration topics. It then keeps triggering the sync until
 * the permission service lists the channel. Next it reads the tenant topic from the end offsets
 * fixed before the sends, picking out the record keyed by the tenant id. Last, it looks for a
 * publishPermissions entry in the wiki service's run log.
 */
package de.braretix.api.connect.internal.controller;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.net.URI;
import java.net.http.HttpRequest;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Syncing all permissions has the administration service republish the tenants migrated
 * to it (on the tenant topic the program reads) and the news service republish the permission
 * items of the channels migrated to it, which the permission service then knows (all stand-ins);
 * the wiki service is asked for its items too.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SuperAdminSyncPermissionsTest {

    @Autowired
    private TestUsers _users;

    @Value("${kafka.bootstrapServers}")
    private String _bootstrapServers;

    @Value("${just-permission.api.url}")
    private String _permissionUrl;

    @Value("${just-wiki.internalApi.url}")
    private String _wikiUrl;

    @Test
    void migratedTenantsAndChannelsAreRepublished() throws Exception {
        final TestUsers.TestUser user = _users.create();
        // A random suffix keeps the name unique, so the later contains check cannot match a record
        // left by an earlier run.
        final String name = "Migrated " + UUID.randomUUID();
        final String channel = "CHANNEL," + UUID.randomUUID();
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(
                Map.of("bootstrap.servers", _bootstrapServers), new StringSerializer(), new StringSerializer());
             KafkaConsumer<String, String> tenants = new KafkaConsumer<>(
                Map.of("bootstrap.servers", _bootstrapServers), new StringDeserializer(), new StringDeserializer())) {
            // Partitions are assigned by hand, not subscribed, because the consumer config carries
            // no group id and Kafka only accepts subscribe with one.
            final List<TopicPartition> partitions = tenants.partitionsFor("just.tenants").stream()
                .map(partition -> new TopicPartition(partition.topic(), partition.partition())).toList();
            tenants.assign(partitions);
            tenants.seekToEnd(partitions);
            // seekToEnd is lazy, so position forces the end offsets to be resolved now, before the
            // sends. Otherwise they would be resolved at the first poll, possibly after the
            // republished tenant had already landed, and that record would be skipped.
            partitions.forEach(tenants::position);
            // Blocking on get makes both migration records acknowledged before any sync is
            // triggered.
            producer.send(new ProducerRecord<>("just.toro.migration.tenants", user.tenantId().toString(), "{\"id\":\"" + user.tenantId()
                + "\",\"name\":\"" + name + "\",\"globalHighlightColor\":\"#224466\",\"managers\":[\"" + user.profileId() + "\"]}")).get();
            producer.send(new ProducerRecord<>("just.toro.migration.news", channel, "{\"id\":\"" + channel + "\",\"tenantId\":\""
                + user.tenantId() + "\",\"name\":\"Company news\"}")).get();

            // The sync is posted again on every check, since a sync that runs before the migration
            // records are consumed has nothing to republish. The loop ends once the visibility
            // answer for the channel id contains that id.
            await().atMost(Duration.ofSeconds(60)).until(() -> {
                _users.postJson("/internal/admin/sync/permissions", "");
                return _users.send(HttpRequest.newBuilder(URI.create(_permissionUrl + "/items/visibility"))
                    .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString("[\"" + channel + "\"]")))
                    .body().contains(channel);
            });
            // The holder lets the polling lambda store a value while the local stays effectively
            // final.
            final AtomicReference<String> republished = new AtomicReference<>();
            await().atMost(Duration.ofSeconds(30)).until(() -> {
                // Each poll waits at most 500 ms, and a later record with the same key overwrites
                // an earlier one, so the last one seen is checked.
                for (final ConsumerRecord<String, String> record : tenants.poll(Duration.ofMillis(500))) {
                    if (user.tenantId().toString().equals(record.key())) {
                        republished.set(record.value());
                    }
                }
                return republished.get() != null;
            });
            // The republished form names the colour GLOBAL_HIGHLIGHT_COLOR, not the
            // globalHighlightColor key that was sent. The record itself is the failure message.
            assertEquals(true, republished.get().contains("\"name\":\"" + name + "\"")
                && republished.get().contains("\"GLOBAL_HIGHLIGHT_COLOR\":\"#224466\""), republished.get());
        }
        // This runs after the try block has closed the producer and consumer. It only checks that
        // the wiki service logged the action.
        assertEquals(true, _users.send(HttpRequest.newBuilder(URI.create(_wikiUrl + "/runs"))).body().contains("publishPermissions"));
    }
}
