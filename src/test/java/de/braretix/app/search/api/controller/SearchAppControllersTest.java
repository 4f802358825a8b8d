/*
 * Integration tests of the search app API, each with fresh users from TestUsers. The first creates
 * a group whose name holds a random word and polls the search until the index gives exactly one
 * hit. It reuses that hit's token to repeat the search and the suggestions, and stores and reads
 * back a default filter. The second shows that stored searches are listed and deleted only by
 * their owner, and the third reads the search settings. read() asserts 200 and parses the body,
 * and send() builds the authorized JSON requests.
 */
package de.braretix.app.search.api.controller;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.TestUsers.TestUser;
import de.braretix.ToroApplication;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import tools.jackson.databind.JsonNode;
import tools.jackson.databind.json.JsonMapper;

/**
 * The search app API: the search with its type counts and its token, suggestions and the person's
 * default filter, stored searches, the search settings.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SearchAppControllersTest {

    // One shared mapper parses every answer.
    private static final JsonMapper JSON = JsonMapper.builder().build();

    @Autowired
    private TestUsers _users;

    @Test
    void searchCountsTheGroupOfAMemberAndSuggestsIt() throws Exception {
        final TestUser member = _users.create();
        // "dugong" plus 8 random characters, e.g. "dugong1a2b3c4d", so only this run's group
        // matches the search.
        final String word = "dugong" + UUID.randomUUID().toString().substring(0, 8);
        final HttpResponse<String> created = send(member, "POST", "/api/v1/entity",
            "{\"name\":\"Group " + word + "\",\"entityType\":\"GROUP\",\"adminId\":\"" + member.profileId() + "\"}");
        // The creation answer is a bare JSON string holding the new group's id.
        final String group = JSON.readTree(created.body()).asString();

        // The new group is not searchable at once, so the search is repeated every second for up
        // to 90 seconds, and the body with numberOfResults 1 is returned.
        final JsonNode result = await().atMost(Duration.ofSeconds(90)).pollInterval(Duration.ofSeconds(1))
            .until(() -> read(send(member, "POST", "/search/api/v1/search", "{\"searchString\":\"" + word + "\"}")),
                body -> body.get("numberOfResults").asInt() == 1);
        // The type counts must show one ENTITY_GROUP hit.
        assertTrue(result.toString().contains("{\"id\":\"ENTITY_GROUP\",\"name\":\"ENTITY_GROUP\",\"count\":1"), result.toString());
        // The token goes into a query string, so it is URL-encoded first.
        final String token = URLEncoder.encode(result.get("searchToken").asString(), StandardCharsets.UTF_8);
        // Requesting by token alone must replay the same search with one result.
        assertEquals(1, read(send(member, "GET", "/search/api/v1/search/request?searchToken=" + token, null))
            .get("result").get("numberOfResults").asInt());

        final JsonNode suggested = read(send(member, "POST", "/search/api/v1/search/suggest", "{\"searchString\":\"" + word + "\"}"));
        assertEquals(group, suggested.get("results").get(0).get("id").asString());
        // The highlighted name wraps the matched word in em tags, e.g. "Group
        // <em>dugong1a2b3c4d</em>".
        assertEquals("Group <em>" + word + "</em>", suggested.get("results").get(0).get("htmlHighlightedName").asString());
        // The token also replays the suggestions, with the group first.
        assertEquals(group, read(send(member, "GET", "/search/api/v1/search/suggest/token?searchToken=" + token, null))
            .get("results").get(0).get("id").asString());

        // The person's default filter is stored and then found among the suggestion filters.
        assertEquals(200, send(member, "POST", "/search/api/v1/search/suggest/personDefaultFilter", "{\"id\":\"default\"}").statusCode());
        assertEquals("default", read(send(member, "GET", "/search/api/v1/search/suggest/filters", null))
            .get("personDefaultFilter").get("id").asString());
    }

    @Test
    void storedSearchesBelongToTheirOwner() throws Exception {
        final TestUser owner = _users.create();
        // A second user in the owner's tenant, so only ownership separates them.
        final TestUser other = _users.createIn(owner.tenantId());
        final JsonNode stored = read(send(owner, "POST", "/search/api/v1/storedSearch", "{\"name\":\"Mine\",\"filter\":\"q=koala\"}"));
        assertEquals(1, stored.size());
        // The stored filter comes back with a "#" prepended: "q=koala" becomes "#q=koala".
        assertEquals("#q=koala", stored.get(0).get("filter").asString());
        final String path = "/search/api/v1/storedSearch/" + stored.get(0).get("id").asLong();

        // The other user's list is empty, although both share a tenant.
        assertEquals("[]", send(other, "GET", "/search/api/v1/storedSearch", null).body());
        // refused (the search app API has no handler of its own for refusals: a server error)
        assertTrue(send(other, "DELETE", path, null).statusCode() >= 400);
        // The owner's list is unchanged by the refused delete.
        assertEquals(stored, read(send(owner, "GET", "/search/api/v1/storedSearch", null)));
        // The owner's delete answers with the remaining stored searches, here an empty array.
        assertEquals("[]", send(owner, "DELETE", path, null).body());
    }

    @Test
    void settingsNameTheSearchProviders() throws Exception {
        final JsonNode settings = read(send(_users.create(), "GET", "/search/api/v1/searchSettings", null));
        // The providers must include "juco", and the hidden context filter id is CONTEXT.
        assertTrue(settings.get("searchProviders").toString().contains("\"juco\""), settings.toString());
        assertEquals("CONTEXT", settings.get("invisibleContextFilterId").asString());
    }

    // Asserts 200 with the body as message before parsing it.
    private static JsonNode read(final HttpResponse<String> response) {
        assertEquals(200, response.statusCode(), response.body());
        return JSON.readTree(response.body());
    }

    private HttpResponse<String> send(final TestUser user, final String method, final String path, final String json) throws Exception {
        // A null json sends no body; otherwise the string is sent with a JSON content type and the
        // user's Authorization header.
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path)))
            .header("Authorization", user.authorization()).header("Content-Type", "application/json")
            .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)));
    }
}
