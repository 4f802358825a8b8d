/*
 * Turns on the user group import setting, calls the heartbeat endpoint over HTTP and expects a
 * line reporting the import probe as OK. The setting is shared application state, so a finally
 * block turns it off again; otherwise later tests in the same context would see it on.
 */
package de.braretix.onx.heartbeat.business;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.net.URI;
import java.net.http.HttpRequest;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * With the user group import switched on, the heartbeat also probes the import service
 * (its stand-in).
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class HeartbeatImportProbeTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private Settings _settings;

    @Test
    void importServiceIsProbedWhenGroupsAreImported() throws Exception {
        _settings.getImportUserGroupsEnabled().setValue(true);
        try {
            final String body = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/rest/heartbeat")))).body();
            // The trailing newline makes the match end at a line end, so a status that only begins
            // with OK does not pass.
            assertTrue(body.contains("just-import:OK\n"), body);
        } finally {
            _settings.getImportUserGroupsEnabled().setValue(false);
        }
    }
}
