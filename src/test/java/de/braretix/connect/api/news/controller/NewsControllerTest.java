/*
 * Reads the news and wiki start configurations as the same user and compares them, then requests
 * the news configuration with no credentials.
 */
package de.braretix.connect.api.news.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.TestUsers.TestUser;
import de.braretix.connect.api.SocialApiTest;

import java.net.URI;
import java.net.http.HttpRequest;

import org.junit.jupiter.api.Test;

import tools.jackson.databind.JsonNode;

/**
 * The start configuration of the news and wiki clients names the logged-in user and the
 * polling interval; without a login there is none.
 */
class NewsControllerTest extends SocialApiTest {

    @Test
    void newsAndWikiClientsStartWithTheUsersConfig() throws Exception {
        final TestUser user = _users.create();

        final JsonNode news = ok(send(user, "GET", "/api/v1/news/config", null));
        // The current user is identified by the profile id as a string and by the email address.
        assertEquals(user.profileId().toString(), news.get("currentUser").get("id").asString());
        assertEquals(user.email(), news.get("currentUser").get("email").asString());
        final JsonNode wiki = ok(send(user, "GET", "/api/v1/wiki/config", null));
        assertEquals(user.profileId().toString(), wiki.get("currentUser").get("id").asString());
        // Both clients must poll at the same interval, and the JSON nodes are compared as a whole.
        assertEquals(news.get("pollingIntervalInSeconds"), wiki.get("pollingIntervalInSeconds"));

        // A request built without an Authorization header gets a 302 redirect instead of the
        // configuration.
        assertEquals(302, _users.send(HttpRequest.newBuilder(URI.create(_users.url("/api/v1/news/config")))).statusCode());
    }
}
