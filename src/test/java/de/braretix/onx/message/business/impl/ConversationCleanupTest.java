/*
 * Creates conversations and conversation changes of chosen ages directly through JDBC, then calls
 * each clean-up service once and counts the rows left. Ages are relative to now() in the database,
 * so the rows fall clearly on one side of the 90-day TTLs whenever the test runs. Each test works
 * only on rows with fresh random ids, so rows left by other tests don't change the counts.
 */
package de.braretix.onx.message.business.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.message.business.ConversationChangeCleanupService;
import de.braretix.onx.message.business.ConversationCleanupService;

import java.util.UUID;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The nightly clean-ups delete conversations without participants whose last activity
 * is older than the deleted-chats TTL (90 days), and conversation changes older than their TTL
 * (90 days).
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ConversationCleanupTest {

    @Autowired
    private ConversationCleanupService _conversationCleanup;

    @Autowired
    private ConversationChangeCleanupService _changeCleanup;

    @Autowired
    private TestUsers _users;

    // Built from the injected DataSource by the setter below rather than injected itself.
    private JdbcTemplate _jdbc;

    @Autowired
    void setDataSource(final DataSource dataSource) {
        _jdbc = new JdbcTemplate(dataSource);
    }

    @Test
    void oldConversationsWithoutParticipantsAreDeleted() throws Exception {
        // 3650 days is far past the 90-day TTL, 1 day is within it, and 100 days is past it but
        // gets a participant, so only the first may be deleted.
        final UUID abandoned = conversation("3650 days");
        final UUID recent = conversation("1 day");
        final UUID withParticipant = conversation("100 days");
        // The participant is the person id of a freshly created user, which keeps that
        // conversation alive despite its age.
        _jdbc.update("INSERT INTO conversation_participant (conversation_id, participant_id, create_date) VALUES (?, ?, now())",
            withParticipant, _users.create().profileId().asPersonId().getId());

        _conversationCleanup.deleteAbandonedConversations();

        assertEquals(0, count("conversation WHERE id = ?", abandoned));
        assertEquals(1, count("conversation WHERE id = ?", recent));
        assertEquals(1, count("conversation WHERE id = ?", withParticipant));
    }

    @Test
    void oldConversationChangesAreDeleted() {
        final UUID conversation = conversation("1 day");
        // One change is 100 days old and one is 1 day old, so after the clean-up only the row with
        // participant 2 must remain.
        _jdbc.update("INSERT INTO conversation_change (id, conversation_id, participant_id, create_date, change_type) VALUES"
            + " (?, ?, 1, now() - interval '100 days', 'LEFT'), (?, ?, 2, now() - interval '1 day', 'LEFT')",
            UUID.randomUUID(), conversation, UUID.randomUUID(), conversation);

        _changeCleanup.deleteOldConversationChanges();

        assertEquals(1, count("conversation_change WHERE conversation_id = ?", conversation));
        assertEquals(1, count("conversation_change WHERE conversation_id = ? AND participant_id = 2", conversation));
    }

    private UUID conversation(final String age) {
        final UUID id = UUID.randomUUID();
        // age is joined into the interval literal, not bound as a parameter, so it must be valid
        // interval text such as "100 days".
        _jdbc.update("INSERT INTO conversation (id, type, create_date) VALUES (?, 'MULTI_USER_CHAT', now() - interval '" + age + "')", id);
        return id;
    }

    private int count(final String from, final UUID id) {
        // from is joined into the query and must hold exactly one placeholder, which is bound to
        // id.
        return _jdbc.queryForObject("SELECT count(*) FROM " + from, Integer.class, id);
    }
}
