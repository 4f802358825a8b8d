package de.braretix.connect.api.message.controller;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.net.http.HttpResponse;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * CHAT-01: a member opens a one-on-one conversation with a member of the same tenant, posts a
 * message, the other reads it; a user of another tenant is refused. CHAT-02: chat settings, a
 * presence and the password for the web chat client.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MessageControllerTest {

    @Autowired
    private TestUsers _users;

    @Test
    void oneOnOneConversationIsCreatedWrittenAndRead() throws Exception {
        final TestUsers.TestUser a = _users.create();
        final TestUsers.TestUser b = _users.createIn(a.tenantId());
        final TestUsers.TestUser stranger = _users.create();

        final String created = call(a, "POST", "/conversation", "{\"participantIds\":[\"" + b.profileId() + "\"]}", 200);
        final String conversation = created.replaceAll(".*?\"id\":\"(CONVERSATION,[^\"]+)\".*", "$1");
        assertTrue(created.contains("ONE_ON_ONE"), created);
        call(a, "POST", "/conversation/" + conversation + "/message", "{\"message\":\"Hello B\"}", 200);
        await().atMost(Duration.ofSeconds(30)).until(() -> send(b, "GET", "/conversation/" + conversation + "/message", null).statusCode() == 200);
        final String messages = call(b, "GET", "/conversation/" + conversation + "/message", null, 200);
        assertTrue(messages.contains("Hello B"), messages);
        call(stranger, "GET", "/conversation/" + conversation + "/message", null, 403);
        call(stranger, "POST", "/conversation", "{\"participantIds\":[\"" + b.profileId() + "\"]}", 403);
    }

    @Test
    void chatSettingsPresenceAndPassword() throws Exception {
        final TestUsers.TestUser a = _users.create();
        final TestUsers.TestUser b = _users.createIn(a.tenantId());

        final String settings = call(a, "GET", "/chat/settings", null, 200);
        assertTrue(settings.contains("\"messageDistributorJid\":\"") && settings.contains("\"domain\":\""), settings);
        final String presence = call(a, "GET", "/chat/" + b.profileId() + "/presence", null, 200);
        assertTrue(presence.contains("OFFLINE"), presence);
        final String password = call(a, "GET", "/chat/password", null, 200);
        assertTrue(password.matches(".*\"password\":\"[^\"]+\".*"), password);
    }

    private String call(final TestUsers.TestUser user, final String method, final String path, final String body,
            final int status) throws Exception {
        final HttpResponse<String> response = send(user, method, path, body);
        assertEquals(status, response.statusCode(), method + " " + path + ": " + response.body());
        return response.body();
    }

    private HttpResponse<String> send(final TestUsers.TestUser user, final String method, final String path, final String body)
            throws Exception {
        return _users.send(user, method, "/api/v1" + path, body);
    }
}
