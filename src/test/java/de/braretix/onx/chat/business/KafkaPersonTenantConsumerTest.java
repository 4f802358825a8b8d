/*
 * Seeds two multi-user conversations straight into the database, one in the user's own tenant and
 * one in a random other tenant, each with the user as its only participant. It then publishes a
 * record to just.persons.tenantIds, keyed by the user's profile id, whose value is a JSON array
 * holding only the user's own tenant. The application's consumer runs asynchronously, so the test
 * polls the participant rows until the one in the other tenant no longer counts, and only then
 * checks that the one in the kept tenant still does.
 */
package de.braretix.onx.chat.business;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.container.shared.model.TenantId;

import java.time.Duration;
import java.util.Map;
import java.util.UUID;

import javax.sql.DataSource;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * A person whose tenants changed leaves the conversations of the tenants no longer
 * listed and stays in the others.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class KafkaPersonTenantConsumerTest {

    @Autowired
    private TestUsers _users;

    @Value("${kafka.bootstrapServers}")
    private String _bootstrapServers;

    // Built from the injected DataSource in setDataSource, so the inserts and counts use the same
    // data source as the application context.
    private JdbcTemplate _jdbc;

    @Autowired
    void setDataSource(final DataSource dataSource) {
        _jdbc = new JdbcTemplate(dataSource);
    }

    @Test
    void personLeavesConversationsOfTenantsItLeft() throws Exception {
        final TestUsers.TestUser user = _users.create();
        final TenantId leftTenant = TenantId.random();
        final UUID kept = conversation(user.tenantId(), user);
        final UUID left = conversation(leftTenant, user);
        // The producer is closed by try-with-resources, and get() blocks until the broker
        // acknowledges the send, so the record is on the topic before the wait starts.
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(
                Map.of("bootstrap.servers", _bootstrapServers), new StringSerializer(), new StringSerializer())) {
            producer.send(new ProducerRecord<>("just.persons.tenantIds", user.profileId().asString(),
                "[\"" + user.tenantId().asString() + "\"]")).get();
        }
        // Polls for up to 90 seconds, because a direct assertion would race the consumer; the kept
        // row is checked only after the left row is gone, so the record has been handled by then.
        await().atMost(Duration.ofSeconds(90)).until(() -> isParticipant(left) == 0);
        assertEquals(1, isParticipant(kept));
    }

    private UUID conversation(final TenantId tenantId, final TestUsers.TestUser user) {
        // Each call inserts a conversation with a fresh random id and the user's person id as its
        // sole participant, and returns that id.
        final UUID id = UUID.randomUUID();
        _jdbc.update("INSERT INTO conversation (id, type, tenant_id, create_date, last_message_date) VALUES (?, 'MULTI_USER_CHAT', ?, now(), now())",
            id, tenantId.getId());
        _jdbc.update("INSERT INTO conversation_participant (conversation_id, participant_id, create_date) VALUES (?, ?, now())",
            id, user.profileId().asPersonId().getId());
        return id;
    }

    // Counts the conversation's participant rows whose deleted flag is false: 1 right after
    // seeding, 0 once the consumer has removed or flagged the row.
    private int isParticipant(final UUID conversationId) {
        return _jdbc.queryForObject("SELECT count(*) FROM conversation_participant WHERE conversation_id = ? AND deleted = false",
            Integer.class, conversationId);
    }
}
