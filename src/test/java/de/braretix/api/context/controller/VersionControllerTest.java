/*
 * Asks the up-to-date endpoint about the server's own version and two variants of it. The reported
 * version must count as current, as must the same version with another build suffix after the
 * first hyphen. A version with an extra segment must not.
 */
package de.braretix.api.context.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.server.business.JucoServerVersionService;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * A client asks whether its version is the server's.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class VersionControllerTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private JucoServerVersionService _versionService;

    @Test
    void theServersVersionIsUpToDateWhateverItsBuildNumber() throws Exception {
        final TestUsers.TestUser user = _users.create();
        final String version = _versionService.getCurrentVersion();
        // Cuts at the first hyphen, so "2.5.0-123" becomes "2.5.0". A version without a hyphen
        // stays whole.
        final String withoutBuild = version.contains("-") ? version.substring(0, version.indexOf('-')) : version;

        // The server's own version string must be reported as up to date.
        assertEquals("true", upToDate(user, version));
        // Only the build part changes here: "2.5.0-4711" must still be "true".
        assertEquals("true", upToDate(user, withoutBuild + "-4711"));
        assertEquals("false", upToDate(user, withoutBuild + ".1"));
    }

    private String upToDate(final TestUsers.TestUser user, final String version) throws Exception {
        // The version is URL-encoded before going into the query string.
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url("/context/api/v1/upToDateVersion?version="
            + URLEncoder.encode(version, StandardCharsets.UTF_8)))).header("Authorization", user.authorization())).body();
    }
}
