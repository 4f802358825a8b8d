package de.braretix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Starts the whole program against the services of scripts/services.sh, from the configuration
 * that ToroApplication.main runs, and asks it over HTTP: the platform version and
 * the heartbeat.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ToroApplicationStartupTest {

    @Autowired
    private TestUsers _users;

    /**
     * The platform version is not public: without a login the program's security sends the
     * browser to the start page, where the login begins.
     */
    @Test
    void sendsAnAnonymousRequestToTheStartPage() throws Exception {
        final HttpResponse<String> response = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/platformVersion"))));

        assertEquals(302, response.statusCode());
        assertEquals("/toro/", response.headers().firstValue("Location").orElse(""));
    }

    @Test
    void tellsALoggedInUserThePlatformVersion() throws Exception {
        final TestUsers.TestUser user = _users.create();

        final HttpResponse<String> response = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/platformVersion")))
            .header("Authorization", user.authorization()));

        assertEquals(200, response.statusCode());
        assertFalse(response.body().isBlank());
    }

    /**
     * The database, the storage server and the permission service (their stand-ins) answer; the
     * heartbeat is DOWN (500) exactly when one of its lines is ERROR.
     */
    @Test
    void heartbeatReportsEachDependency() throws Exception {
        final HttpResponse<String> response = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/rest/heartbeat"))));

        assertTrue(response.body().contains("database:OK\n"), response.body());
        assertTrue(response.body().contains("storage:OK\n"), response.body());
        assertTrue(response.body().contains("permission:OK\n"), response.body());
        assertEquals(response.body().contains(":ERROR\n") ? 500 : 200, response.statusCode(), response.body());

        final HttpResponse<String> json = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/rest/heartbeat/json")))
            .header("Authorization", _users.create().authorization()));
        assertTrue(json.body().contains("\"storage\":\"OK\"") && json.body().contains("\"permission\":\"OK\""), json.body());
    }
}
