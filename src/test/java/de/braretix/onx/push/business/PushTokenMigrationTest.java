/*
 * Integration test that puts an old push token row straight into the database for a freshly
 * created user, runs the migration processor, and then checks both sides of the move. It asserts
 * that the row is gone from push_target_app and that the notification service's internal
 * mobile-push endpoint lists the token for that profile. The token gets a random UUID suffix, so
 * the count and the contains checks only match this test's row.
 */
package de.braretix.onx.push.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.server.business.impl.UpdateProcessRuns;

import java.net.URI;
import java.net.http.HttpRequest;
import java.util.UUID;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The stored mobile push tokens move to the notification service and leave the database.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PushTokenMigrationTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private ApplicationContext _context;

    @Autowired
    private PushTokenMigrationUpdateProcessor _processor;

    @Autowired
    private DataSource dataSource;

    // Base URL of the notification service's internal API, read from configuration; the final
    // check queries that service directly.
    @Value("${just-notification.internalApi.url}")
    private String _notification;

    @Test
    void pushTokenMovesToTheNotificationService() throws Exception {
        final TestUsers.TestUser user = _users.create();
        final String token = "token-" + UUID.randomUUID();
        final JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        // The row is stored with protocol FCM, but the final check expects the word ANDROID next
        // to the token, so the migration must turn the protocol into the platform name.
        jdbc.update("INSERT INTO push_target_app (app_name, token, protocol, person_id, create_at, modify_at)"
            + " VALUES ('MOBILE_NG_WRAPPER', ?, 'FCM', ?, now(), now())", token, user.profileId().getId());

        // The assertions follow without any waiting, so they rely on the migration having finished
        // when this call returns.
        UpdateProcessRuns.run(_context, _processor);

        assertEquals(0, jdbc.queryForObject("SELECT count(*) FROM push_target_app WHERE token = ?", Integer.class, token));
        final String tokens = _users.send(HttpRequest.newBuilder(
            URI.create(_notification + "/notification/mobilepush?profileId=" + user.profileId().asString()))).body();
        // Both strings are searched in the raw response body, and the whole body becomes the
        // failure message.
        assertTrue(tokens.contains(token) && tokens.contains("ANDROID"), tokens);
    }
}
