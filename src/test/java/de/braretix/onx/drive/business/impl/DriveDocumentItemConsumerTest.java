/*
 * Writes a record for one document to just.drive.documents under a key made of the document id and
 * PUBLIC, then waits until the item service returns it under public publicity and not under
 * private. It then sends a null value for the same key and waits for the item to disappear, so one
 * producer serves both steps.
 */
package de.braretix.onx.drive.business.impl;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.drive.business.DriveDocumentItemService;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.business.model.DriveDocumentPublicity;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.time.Duration;
import java.util.Map;
import java.util.Set;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Drive documents are stored per publicity from the drive documents topic until their
 * tombstone.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DriveDocumentItemConsumerTest {

    @Autowired
    private DriveDocumentItemService _itemService;

    @Autowired
    private TestUsers _users;

    @Value("${kafka.bootstrapServers}")
    private String _bootstrapServers;

    @Test
    void documentFollowsItsRecordsUntilItsTombstone() throws Exception {
        final ProfileId parent = _users.create().profileId();
        final DriveDocumentId documentId = DriveDocumentId.random();
        // The key joins the document id and the publicity with a semicolon; naming PUBLIC is why
        // the private lookup below must come back empty.
        final String key = documentId.getId() + ";PUBLIC";
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(
                Map.of("bootstrap.servers", _bootstrapServers), new StringSerializer(), new StringSerializer())) {
            // itemId is the parent, a profile id in string form, which the stored item must return
            // as its parent id.
            producer.send(new ProducerRecord<>("just.drive.documents", key, "{\"itemId\":\"" + parent.asString()
                + "\",\"name\":\"report.pdf\",\"changeDate\":\"2026-01-02T03:04:05.000Z\",\"fileSize\":1234,"
                + "\"mimeType\":\"application/pdf\"}")).get();
            // Consumption is asynchronous; up to 90 seconds are allowed for the item to be stored.
            await().atMost(Duration.ofSeconds(90)).until(() -> !public_(documentId).isEmpty());
            final DriveDocumentItem item = public_(documentId).get(documentId);
            assertEquals("report.pdf", item.getName());
            assertEquals(parent, item.getParentId());
            assertTrue(_itemService.getByIds(DriveDocumentPublicity.PRIVATE, Set.of(documentId)).isEmpty());

            // A null value under the same key is the tombstone; the item must vanish within 30
            // seconds.
            producer.send(new ProducerRecord<>("just.drive.documents", key, null)).get();
            await().atMost(Duration.ofSeconds(30)).until(() -> public_(documentId).isEmpty());
        }
    }

    // The trailing underscore is needed because public is a Java keyword.
    private Map<DriveDocumentId, DriveDocumentItem> public_(final DriveDocumentId documentId) {
        return _itemService.getByIds(DriveDocumentPublicity.PUBLIC, Set.of(documentId));
    }
}
