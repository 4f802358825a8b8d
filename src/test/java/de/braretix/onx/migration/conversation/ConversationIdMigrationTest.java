/*
 * Seeds a legacy numeric conversation id, its mapping to a new ConversationId and a drive document
 * whose parent is the legacy id, then calls the internal admin endpoint. The database move is
 * checked right after the 204, while the Kafka record keyed by the legacy id is checked only after
 * waiting up to 30 seconds for it to arrive.
 */
package de.braretix.onx.migration.conversation;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.KafkaRecords;
import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.message.shared.model.ConversationId;

import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The internal admin call publishes each legacy-to-new conversation id and moves the drive
 * documents of the legacy conversation to the new one.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ConversationIdMigrationTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private DataSource dataSource;

    @Value("${kafka.bootstrapServers}")
    private String _bootstrapServers;

    @Test
    void legacyConversationIdIsMigrated() throws Exception {
        final JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        // nextLong(1, Long.MAX_VALUE) gives a positive id below the bound, unlikely to clash with
        // rows or topic keys of earlier runs.
        final long original = ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE);
        final ConversationId migrated = ConversationId.random();
        final String document = UUID.randomUUID().toString();
        jdbc.update("INSERT INTO migrated_conversation_id (original_id, migrated_id) VALUES (?, ?)", original, migrated.getId());
        // parent_id stores the legacy id in decimal string form, the same form used as the topic
        // key below.
        jdbc.update("INSERT INTO drive_document_item (id, publicity, parent_id) VALUES (?, 'PRIVATE', ?)", document, Long.toString(original));

        // The call takes an empty body and answers 204 with no content.
        assertEquals(204, _users.postJson("/internal/admin/migrateConversationIds", "").statusCode());

        // After the call the document's parent is migrated.asString(), so the document moved to
        // the new conversation.
        assertEquals(migrated.asString(), jdbc.queryForObject("SELECT parent_id FROM drive_document_item WHERE id = ?", String.class, document));
        // Polls until any record exists under the legacy key; the next line then requires exactly
        // one value, so a second record under the same key fails the test.
        await().atMost(Duration.ofSeconds(30)).until(() -> !KafkaRecords.valuesOf(_bootstrapServers, "just.migration.item", Long.toString(original)).isEmpty());
        assertEquals(List.of(migrated.asString()), KafkaRecords.valuesOf(_bootstrapServers, "just.migration.item", Long.toString(original)));
    }
}
