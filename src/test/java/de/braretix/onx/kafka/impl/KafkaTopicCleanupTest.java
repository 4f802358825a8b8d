/*
 * Tests the topic clean-up by calling the service's afterPropertiesSet directly. The first test
 * creates two topics, one whose name begins like an obsolete topic and one under the plain prefix,
 * runs the clean-up and waits for only the first to disappear. The second test writes a marker
 * record to a declared topic, runs the clean-up, and reads the partition from the start to show
 * that the topic and its record are still there.
 */
package de.braretix.onx.kafka.impl;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.NewTopic;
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
 * The clean-up at the start deletes the topics of obsolete names and leaves the others, with their records.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class KafkaTopicCleanupTest {

    @Autowired
    private KafkaTopicCleanupService _cleanup;

    @Value("${kafka.bootstrapServers}")
    private String _kafka;

    @Test
    void obsoleteTopicIsDeleted() throws Exception {
        // Random suffixes keep repeated or parallel runs from colliding on the same topic names.
        final String obsolete = "just.news.searchIndexQueue.test-" + UUID.randomUUID();
        final String current = "just.test-" + UUID.randomUUID();
        try (AdminClient admin = AdminClient.create(Map.of("bootstrap.servers", _kafka))) {
            // One partition with replication factor 1 is enough for a single test broker.
            admin.createTopics(List.of(new NewTopic(obsolete, 1, (short) 1), new NewTopic(current, 1, (short) 1))).all().get();
            try {
                _cleanup.afterPropertiesSet();

                // Deleting is asynchronous on the broker.
                await().atMost(Duration.ofSeconds(10)).until(() -> !admin.listTopics().names().get().contains(obsolete));
                assertTrue(admin.listTopics().names().get().contains(current));
            } finally {
                // Only the current topic is removed here, because the obsolete one has to be gone
                // by now.
                admin.deleteTopics(List.of(current));
            }
        }
    }

    @Test
    void recordsOfDeclaredTopicInUseAreKept() throws Exception {
        final TopicPartition tasksLists = new TopicPartition("just.tasks.lists", 0);
        final String key = "test-" + UUID.randomUUID();
        // A tombstone under a key of its own, so no reader of the topic takes it for a task list.
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(Map.of("bootstrap.servers", _kafka), new StringSerializer(), new StringSerializer())) {
            // The record goes explicitly to partition 0, the same partition that is read back
            // below.
            producer.send(new ProducerRecord<>(tasksLists.topic(), tasksLists.partition(), key, null)).get();
        }

        _cleanup.afterPropertiesSet();

        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(Map.of("bootstrap.servers", _kafka), new StringDeserializer(), new StringDeserializer())) {
            consumer.assign(List.of(tasksLists));
            consumer.seekToBeginning(List.of(tasksLists));
            // The end offset is taken once, so the scan reads no further than the records that
            // existed at that moment, and those include the marker.
            final long end = consumer.endOffsets(List.of(tasksLists)).get(tasksLists);
            boolean found = false;
            // The loop stops at the first batch that holds the marker, or once the position
            // reaches the end. If the topic had been deleted and recreated empty, end would be 0,
            // the loop would not run, and found would stay false.
            while (!found && consumer.position(tasksLists) < end) {
                found = consumer.poll(Duration.ofSeconds(1)).records(tasksLists).stream().anyMatch(record -> key.equals(record.key()));
            }
            assertTrue(found);
        }
    }
}
