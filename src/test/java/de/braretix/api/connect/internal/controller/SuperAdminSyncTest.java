/*
 * Counts how often each service's run log holds its expected action, posts the sync, and then
 * expects a higher count for every service. Comparing counts rather than mere presence keeps
 * entries from earlier syncs in the same environment from passing the test.
 */
package de.braretix.api.connect.internal.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.net.URI;
import java.net.http.HttpRequest;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The internal sync of all permissions has the administration, chat and news services
 * (their stand-ins) republish what they hold.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SuperAdminSyncTest {

    @Autowired
    private TestUsers _users;

    @Value("${just-admin.internal.url}")
    private String _admin;

    @Value("${just-chat-service.internalApi.url}")
    private String _chat;

    @Value("${just-news.internal.url}")
    private String _news;

    @Test
    void syncOfAllPermissionsReachesTheServices() throws Exception {
        // Maps each service URL to the action it should log. Map.of throws on duplicate keys, so
        // two properties resolving to the same URL would fail here.
        final Map<String, String> runs = Map.of(_admin, "republishTenants", _chat, "publishPermissions", _news, "republishPermissions");
        final Map<String, Integer> before = Map.of(_admin, runs(_admin, runs.get(_admin)), _chat, runs(_chat, runs.get(_chat)),
            _news, runs(_news, runs.get(_news)));

        // The sync answers 204 with no body.
        assertEquals(204, _users.postJson("/internal/admin/sync/permissions", "").statusCode());

        for (final Map.Entry<String, String> run : runs.entrySet()) {
            assertTrue(runs(run.getKey(), run.getValue()) > before.get(run.getKey()), run.toString());
        }
    }

    private int runs(final String service, final String action) throws Exception {
        // The limit of -1 keeps trailing empty pieces, so pieces minus one equals the number of
        // matches even when the body ends with one. Example: "x A y A" split on "A" gives "x ", "
        // y " and "", so the count is 2. Without -1 the trailing "" is dropped and the count would
        // be 1.
        return _users.send(HttpRequest.newBuilder(URI.create(service + "/runs"))).body().split("\"action\":\"" + action + "\"", -1).length - 1;
    }
}
