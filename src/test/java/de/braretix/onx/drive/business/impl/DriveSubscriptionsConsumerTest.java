/*
 * Sends three drive-change records straight to the Kafka topic that the subscription consumer
 * reads, then checks through the like service that only the new file's owner ends up subscribed. A
 * file change, a new file marked as a migration and a plain new file all share one owner, so the
 * trigger type and the purpose field are the only differences between them. The plain new file is
 * sent last, and the wait polls for its subscription alone. The final query then covers all three
 * files and must find exactly one subscription, the owner's.
 */
package de.braretix.onx.drive.business.impl;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableSet;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.like.business.LikeReadDataService;
import de.braretix.onx.like.business.model.SubscriptionModel;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The owner of a new drive file is subscribed to it; other changes and migrations
 * subscribe nobody.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DriveSubscriptionsConsumerTest {

    @Autowired
    private LikeReadDataService _likeService;

    @Autowired
    private TestUsers _users;

    @Value("${kafka.bootstrapServers}")
    private String _bootstrapServers;

    @Test
    void ownerOfANewFileIsSubscribed() throws Exception {
        final PersonId owner = _users.create().profileId().asPersonId();
        final DriveDocumentId newFile = DriveDocumentId.random();
        final DriveDocumentId changedFile = DriveDocumentId.random();
        final DriveDocumentId migratedFile = DriveDocumentId.random();
        // Each send is awaited with get(), so every record is on the broker before the producer
        // closes and the polling starts.
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(
                Map.of("bootstrap.servers", _bootstrapServers), new StringSerializer(), new StringSerializer())) {
            producer.send(change(changedFile, "FILE_CHANGED", owner, "")).get();
            producer.send(change(migratedFile, "NEW_FILE", owner, ",\"purpose\":\"DOCUMENT_TO_DRIVE_MIGRATION\"")).get();
            producer.send(change(newFile, "NEW_FILE", owner, "")).get();
        }
        // The consumer works asynchronously, so this polls until the new file has a subscriber.
        // The wait proves only that the new file was handled; the assertions below cover the other
        // two files.
        await().atMost(Duration.ofSeconds(90)).until(() -> !_likeService.getSubscribers(ImmutableSet.of(newFile)).isEmpty());
        final List<SubscriptionModel> subscribers = _likeService.getSubscribers(ImmutableSet.of(newFile, changedFile, migratedFile));
        assertEquals(1, subscribers.size(), subscribers.toString());
        assertEquals(owner, subscribers.get(0).getSubscriberId());
    }

    private static ProducerRecord<String, String> change(final DriveDocumentId documentId, final String type, final PersonId owner,
            final String more) {
        // The JSON is built by string concatenation: itemId takes the id's string form and the
        // trigger takes its raw id. The more text is appended after the triggers array, so it must
        // be empty or begin with a comma, as the migration purpose does. Every record gets a
        // random key.
        return new ProducerRecord<>("just.drive.changes", UUID.randomUUID().toString(), "{\"itemId\":\"" + documentId
            + "\",\"version\":1,\"triggers\":[{\"documentId\":\"" + documentId.getId() + "\",\"type\":\"" + type
            + "\",\"ownerId\":\"" + owner.getId() + "\"}]" + more + "}");
    }
}
