/*
 * Calls the actuator health endpoint with a fresh user's authorization and the OpenAPI document of
 * one group without any, checking substrings of the returned JSON instead of parsing it.
 */
package de.braretix.onx.monitoring.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The health of the program's parts for a logged-in user; the API documentation of
 * a group with its OAuth2 authorization-code scheme.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class HealthAndApiDocsTest {

    @Autowired
    private TestUsers _users;

    @Test
    void healthShowsTheProgramsIndicators() throws Exception {
        final HttpResponse<String> health = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/actuator/health")))
            .header("Authorization", _users.create().authorization()));

        assertEquals(200, health.statusCode(), health.body());
        // Each indicator is matched together with its opening brace and status, so a component
        // counts only when it reports UP under its own name; this depends on status being the
        // first key of each object.
        for (final String indicator : new String[]{"\"update-processes\":{\"status\":\"UP\"", "\"permission\":{\"status\":\"UP\"",
            "\"storage-server\":{\"status\":\"UP\""}) {
            assertTrue(health.body().contains(indicator), health.body());
        }
    }

    @Test
    void apiDocsOfAGroup() throws Exception {
        // The group name has its space encoded as %20; the request carries no Authorization
        // header.
        final HttpResponse<String> docs = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/v3/api-docs/JUST%20Toro%20API"))));

        assertEquals(200, docs.statusCode(), docs.body());
        // The failure message shows at most the first 500 characters of the body; Math.min keeps
        // substring in range for shorter bodies.
        assertTrue(docs.body().contains("\"/api/v1/workstream/pinned\"") && docs.body().contains("\"authorizationUrl\":\"/toro/oauth/authorize\""),
            docs.body().substring(0, Math.min(500, docs.body().length())));
    }
}
