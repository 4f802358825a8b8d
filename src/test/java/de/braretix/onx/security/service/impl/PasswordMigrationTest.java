/*
 * Overwrites a fresh user's stored password with the legacy hash from Passwords.hashPassword and
 * runs the migration processor through UpdateProcessRuns. It then reads the column back and logs
 * in over HTTP. The JdbcTemplate is built in a setter from the injected data source, so the test
 * reads and writes the person table directly, bypassing the services.
 */
package de.braretix.onx.security.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.server.business.impl.UpdateProcessRuns;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The password migration wraps a salted MD5 password of an older version in bcrypt; the
 * person logs in with the same password afterwards.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PasswordMigrationTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private ApplicationContext _context;

    @Autowired
    private PasswordMigrationUpdateProcessor _processor;

    private JdbcTemplate _jdbc;

    @Autowired
    void setDataSource(final DataSource dataSource) {
        _jdbc = new JdbcTemplate(dataSource);
    }

    @Test
    void md5PasswordIsWrappedInBcrypt() throws Exception {
        final TestUsers.TestUser user = _users.create();
        final String md5 = Passwords.hashPassword(user.password());
        // Writing the legacy hash straight into the row puts the account in the state the
        // migration converts.
        _jdbc.update("UPDATE person SET password = ? WHERE id = ?", md5, user.profileId().getId());

        UpdateProcessRuns.run(_context, _processor);

        final String migrated = _jdbc.queryForObject("SELECT password FROM person WHERE id = ?", String.class, user.profileId().getId());
        // The migrated value must start with the marker, then the part of the old hash before its
        // first dollar sign, then a bcrypt 2b prefix; for an old hash a$b the expected start is
        // $md5bcrypt$a$2b$.
        assertTrue(migrated.startsWith("$md5bcrypt$" + md5.substring(0, md5.indexOf('$')) + "$2b$"), migrated);
        // Logging in with the unchanged plain password must still give 200 after the migration.
        assertEquals(200, _users.postJson("/internal/auth/login",
            "{\"username\":\"" + user.email() + "\",\"password\":\"" + user.password() + "\"}").statusCode());
    }
}
