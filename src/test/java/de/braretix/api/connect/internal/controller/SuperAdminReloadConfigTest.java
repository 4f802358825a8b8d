/*
 * Adds a role that no configuration file names and grants SUPERADMIN to a fresh user, both
 * directly through JDBC. It then calls the reload as a plain user and as that administrator. The
 * role row must survive the refused call and be gone after the allowed one. The finally block
 * removes both inserted rows whatever happened.
 */
package de.braretix.api.connect.internal.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.net.URI;
import java.net.http.HttpRequest;
import java.util.UUID;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Configuration reload: the system administrator reloads the configuration files, whose
 * person roles the database then holds again; others may not.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SuperAdminReloadConfigTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private DataSource dataSource;

    @Test
    void administratorReloadsTheConfiguration() throws Exception {
        final TestUsers.TestUser admin = _users.create();
        final JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        // A random role name that no configuration file can contain.
        final String unconfigured = "ROLE_" + UUID.randomUUID().toString().replace("-", "");
        jdbc.update("INSERT INTO person_role (name) VALUES (?)", unconfigured);
        // SUPERADMIN is given straight in the table, keyed by the profile id.
        jdbc.update("INSERT INTO person_role_assignment (person_id, role_name) VALUES (?, 'SUPERADMIN')", admin.profileId().getId());
        try {
            // A fresh user without the role gets 403, and the extra role row must still be there.
            assertEquals(403, reload(_users.create().authorization()));
            assertEquals(1, jdbc.queryForObject("SELECT count(*) FROM person_role WHERE name = ?", Integer.class, unconfigured));

            // After the administrator's reload, the role not in the files has been dropped.
            assertEquals(204, reload(admin.authorization()));
            assertEquals(0, jdbc.queryForObject("SELECT count(*) FROM person_role WHERE name = ?", Integer.class, unconfigured));
        } finally {
            jdbc.update("DELETE FROM person_role_assignment WHERE person_id = ?", admin.profileId().getId());
            jdbc.update("DELETE FROM person_role WHERE name = ?", unconfigured);
        }
    }

    // Sends an empty POST with the given Authorization header and returns only the status code.
    private int reload(final String authorization) throws Exception {
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url("/internal/admin/reloadConfigFile")))
            .header("Authorization", authorization).POST(HttpRequest.BodyPublishers.noBody())).statusCode();
    }
}
