/*
 * Starts the whole program on a random port together with the TestUsers helper, creates a fresh
 * user and asks the search settings endpoint with that user's own login token. The JSON answer
 * must name exactly one search provider, juco, in its searchProviders array.
 */
package de.braretix.app.search.api.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * The search app learns the search providers (the program's own first, then the outside
 * ones of searchProviderList: none here).
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SearchSettingsControllerTest {

    @Autowired
    private TestUsers _users;

    @Test
    void listsTheSearchProviders() throws Exception {
        final TestUsers.TestUser user = _users.create();

        final HttpResponse<String> response = _users.send(HttpRequest.newBuilder(
            URI.create(_users.url("/search/api/v1/searchSettings"))).header("Authorization", user.authorization()));

        // The response body is the failure message, so a wrong status shows the server's own error
        // text.
        assertEquals(200, response.statusCode(), response.body());
        final JsonNode settings = JsonMapper.builder().build().readTree(response.body());
        // Compares the serialized array as text, so order, count and spelling all count: any
        // second provider makes the test fail.
        assertEquals("[\"juco\"]", settings.get("searchProviders").toString());
    }
}
