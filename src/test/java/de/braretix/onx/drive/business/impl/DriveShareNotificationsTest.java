/*
 * Sends hand-written drive share records and reads the notifications topic with a consumer of its
 * own. That consumer is moved to the end of every partition before anything is sent, so only
 * notifications produced afterwards count. notificationAbout returns the first notification whose
 * targetId is the share, and each test then checks its type, receivers and share name. The member
 * test sends two records that differ only in the person in the key, the executor and the new
 * member, and expects only the member as receiver.
 */
package de.braretix.onx.drive.business.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.TestUsers.TestUser;
import de.braretix.ToroApplication;
import de.braretix.onx.drive.shared.model.DriveShareId;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * Drive share records become notifications on the notification topic: an access request goes to
 * the share's admins, a new member hears who added it, but not when it added
 * itself.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DriveShareNotificationsTest {

    private static final JsonMapper JSON = JsonMapper.builder().build();

    @Autowired
    private TestUsers _users;

    @Value("${kafka.bootstrapServers}")
    private String _bootstrapServers;

    @Test
    void anAccessRequestIsSentToTheAdminsOfTheShare() throws Exception {
        final TestUser requestor = _users.create();
        // The admin is created in the requestor's tenant.
        final TestUser admin = _users.createIn(requestor.tenantId());
        final DriveShareId share = DriveShareId.random();
        // requestor is a quoted person id while admins is a JSON array of bare numeric ids; the
        // root folder id is random and not checked.
        final JsonNode notification = notificationAbout(share, new ProducerRecord<>("just.drive.shares.accessRequests",
            share.toString(), "{\"requestor\":\"" + id(requestor) + "\",\"name\":\"Budget 2027\",\"rootFolderId\":\""
                + UUID.randomUUID() + "\",\"admins\":[" + id(admin) + "]}"));
        assertEquals("DRIVE_SHARE_ACCESS_REQUEST", notification.get("type").asString());
        // Receivers appear as profile ids in string form, though the record carried numeric person
        // ids.
        assertEquals("[\"" + admin.profileId() + "\"]", notification.get("receivers").toString());
        assertTrue(notification.toString().contains("Budget 2027"), notification.toString());
    }

    @Test
    void aNewMemberIsToldWhoAddedIt() throws Exception {
        final TestUser executor = _users.create();
        final TestUser member = _users.createIn(executor.tenantId());
        final DriveShareId share = DriveShareId.random();
        // The same value goes with both member records; only the key differs, by the person it
        // names.
        final String value = "{\"executor\":\"" + id(executor) + "\",\"name\":\"Team files\",\"rootFolderId\":\""
            + UUID.randomUUID() + "\"}";
        // The executor's own record comes first; if it produced a notification too, that one could
        // be the first found and the receivers check would fail.
        final JsonNode notification = notificationAbout(share,
            new ProducerRecord<>("just.drive.shares.members", share + ";" + id(executor), value),
            new ProducerRecord<>("just.drive.shares.members", share + ";" + id(member), value));
        assertEquals("DRIVE_SHARE_ACCESS_GRANT", notification.get("type").asString());
        // only the member that the executor added, not the executor itself
        assertEquals("[\"" + member.profileId() + "\"]", notification.get("receivers").toString());
        assertTrue(notification.toString().contains("Team files"), notification.toString());
    }

    // The numeric person id that the record bodies and member keys carry.
    private static long id(final TestUser user) {
        return user.profileId().asPersonId().getId();
    }

    /** Sends the records and returns the first notification with the share as its target. */
    @SafeVarargs
    private JsonNode notificationAbout(final DriveShareId share, final ProducerRecord<String, String>... records)
        throws Exception {
        // The consumer is opened and positioned before the producer sends anything, and both are
        // closed when the method returns or throws.
        try (KafkaConsumer<String, String> notifications = new KafkaConsumer<>(Map.of("bootstrap.servers", _bootstrapServers),
                new StringDeserializer(), new StringDeserializer());
             KafkaProducer<String, String> producer = new KafkaProducer<>(Map.of("bootstrap.servers", _bootstrapServers),
                new StringSerializer(), new StringSerializer())) {
            // Assigning partitions needs no consumer group; position resolves the lazy seekToEnd
            // at once, so the end is fixed before the records go out.
            final List<TopicPartition> partitions = notifications.partitionsFor("notifications").stream()
                .map(info -> new TopicPartition(info.topic(), info.partition())).toList();
            notifications.assign(partitions);
            notifications.seekToEnd(partitions);
            partitions.forEach(notifications::position);
            for (final ProducerRecord<String, String> record : records) {
                // Waiting on each send keeps the records in the order given and ensures they are
                // stored before polling starts.
                producer.send(record).get();
            }
            // Up to 90 seconds, checked only between one-second polls.
            final Instant until = Instant.now().plusSeconds(90);
            while (Instant.now().isBefore(until)) {
                for (final ConsumerRecord<String, String> record : notifications.poll(Duration.ofSeconds(1))) {
                    final JsonNode notification = JSON.readTree(record.value());
                    // Only the target is matched here; the callers check the type and receivers.
                    if (share.toString().equals(notification.path("targetId").asString(null))) {
                        return notification;
                    }
                }
            }
        }
        // Reaching the deadline fails the test and names the share.
        throw new AssertionError("no notification about " + share);
    }
}
