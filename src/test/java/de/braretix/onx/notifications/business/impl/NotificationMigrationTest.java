/*
 * Inserts a notification row of type DELETED_CONVERSATION in state ORIGINAL, with a
 * CONVERSATION_TITLE attribute, and calls startMigrate directly. It then polls the notification
 * service's internal API for the receiver until a body holds the random title.
 */
package de.braretix.onx.notifications.business.impl;

import static org.awaitility.Awaitility.await;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.notifications.business.NotificationMigrationService;

import java.net.URI;
import java.net.http.HttpRequest;
import java.time.Duration;
import java.util.UUID;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * A notification stored by an older version is converted and sent to the notification
 * service when the migration starts (as at every start of the program).
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class NotificationMigrationTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private NotificationMigrationService _migration;

    @Autowired
    private DataSource dataSource;

    @Value("${just-notification.internalApi.url}")
    private String _notification;

    @Test
    void storedNotificationReachesTheNotificationService() throws Exception {
        // Two separate users keep originator and receiver apart in the stored row.
        final TestUsers.TestUser originator = _users.create();
        final TestUsers.TestUser receiver = _users.create();
        final String title = "Conversation " + UUID.randomUUID();
        final JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        // RETURNING id gives the generated notification id, which the attribute row below refers
        // to.
        final long notification = jdbc.queryForObject("INSERT INTO notification (type, state, originator_id, receiver_id, create_date)"
            + " VALUES ('DELETED_CONVERSATION', 'ORIGINAL', ?, ?, now()) RETURNING id", Long.class,
            originator.profileId().getId(), receiver.profileId().getId());
        // The random title is the only value the final check looks for.
        jdbc.update("INSERT INTO notification_attribute (notification_id, attribute_key, attribute_value) VALUES (?, 'CONVERSATION_TITLE', ?)",
            notification, title);

        // The migration is started by the test itself instead of waiting for a start of the
        // program.
        _migration.startMigrate();

        // The receiver's profile id, as a string, selects the notifications to fetch.
        final URI received = URI.create(_notification + "/notifications?receiver=" + receiver.profileId().asString());
        // Each poll sends a new GET, for up to 60 s; success needs only the title somewhere in the
        // body.
        await().atMost(Duration.ofSeconds(60)).until(() -> _users.send(HttpRequest.newBuilder(received)).body().contains(title));
    }
}
