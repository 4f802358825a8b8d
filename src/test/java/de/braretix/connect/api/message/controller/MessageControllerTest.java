/*
 * Integration tests of the messaging REST API: conversations between users of one tenant, chat
 * settings, presence and password, and per-participant mute and hide settings checked against the
 * push a new message would cause. call goes through send, which prefixes /api/v1 and hands the
 * request to TestUsers, and then asserts the expected status. Ids are cut out of response bodies
 * with regular expressions rather than read from parsed JSON. push posts a message over HTTP and
 * then asks the push factory directly which FCM notification a given token would get.
 */
package de.braretix.connect.api.message.controller;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableSet;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.message.business.ChatMessagePushFactory;
import de.braretix.onx.message.business.MessageReadDataService;
import de.braretix.onx.message.shared.model.ChatMessageId;
import de.braretix.pushnotification.client.model.FcmPushNotification;

import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * A member opens a one-on-one conversation with a member of the same tenant, posts a
 * message, the other reads it; a user of another tenant is refused; a participant mutes one
 * conversation and hides another (a new message of the muted one gives the participant's device
 * only a silent chat update). Chat settings, a presence and the password for the web chat
 * client.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MessageControllerTest {

    // Creates the users and sends every request on their behalf.
    @Autowired
    private TestUsers _users;

    // Loads a posted message by id, so push can hand it to the push factory.
    @Autowired
    private MessageReadDataService _messages;

    // Builds the push notifications for a message without the test sending anything, which lets
    // the test read what a device would receive.
    @Autowired
    private ChatMessagePushFactory _pushes;

    @Test
    void oneOnOneConversationIsCreatedWrittenAndRead() throws Exception {
        final TestUsers.TestUser a = _users.create();
        final TestUsers.TestUser b = _users.createIn(a.tenantId());
        final TestUsers.TestUser stranger = _users.create();

        final String created = call(a, "POST", "/conversation", "{\"participantIds\":[\"" + b.profileId() + "\"]}", 200);
        // The lazy .*? stops at the first id that starts with CONVERSATION, so other ids in the
        // same body are skipped.
        final String conversation = created.replaceAll(".*?\"id\":\"(CONVERSATION,[^\"]+)\".*", "$1");
        assertTrue(created.contains("ONE_ON_ONE"), created);
        call(a, "POST", "/conversation/" + conversation + "/message", "{\"message\":\"Hello B\"}", 200);
        // Reading is polled until it answers 200, for up to 30 seconds, and only then is the
        // content checked.
        await().atMost(Duration.ofSeconds(30)).until(() -> send(b, "GET", "/conversation/" + conversation + "/message", null).statusCode() == 200);
        final String messages = call(b, "GET", "/conversation/" + conversation + "/message", null, 200);
        assertTrue(messages.contains("Hello B"), messages);
        // A user of another tenant may neither read the conversation nor open a new one with b.
        call(stranger, "GET", "/conversation/" + conversation + "/message", null, 403);
        call(stranger, "POST", "/conversation", "{\"participantIds\":[\"" + b.profileId() + "\"]}", 403);
    }

    @Test
    void chatSettingsPresenceAndPassword() throws Exception {
        final TestUsers.TestUser a = _users.create();
        final TestUsers.TestUser b = _users.createIn(a.tenantId());

        final String settings = call(a, "GET", "/chat/settings", null, 200);
        // Only checks that both keys are present with a string value, not what the values are.
        assertTrue(settings.contains("\"messageDistributorJid\":\"") && settings.contains("\"domain\":\""), settings);
        final String presence = call(a, "GET", "/chat/" + b.profileId() + "/presence", null, 200);
        // b signs in to no chat client in this test, and the presence reads OFFLINE.
        assertTrue(presence.contains("OFFLINE"), presence);
        final String password = call(a, "GET", "/chat/password", null, 200);
        // The password must be a non-empty JSON string.
        assertTrue(password.matches(".*\"password\":\"[^\"]+\".*"), password);
    }

    @Test
    void aParticipantMutesAndHidesConversations() throws Exception {
        final TestUsers.TestUser a = _users.create();
        final TestUsers.TestUser b = _users.createIn(a.tenantId());
        final TestUsers.TestUser c = _users.createIn(a.tenantId());
        // b opens the conversation that will be muted and c the one that will be hidden, each with
        // a. id() takes the leading id of the creation answer.
        final String muted = id(call(b, "POST", "/conversation", "{\"participantIds\":[\"" + a.profileId() + "\"]}", 200));
        final String hidden = id(call(c, "POST", "/conversation", "{\"participantIds\":[\"" + a.profileId() + "\"]}", 200));
        // A random token makes a's device easy to pick out among all the pushes the factory
        // builds.
        final String token = "fcm-" + UUID.randomUUID();
        call(a, "POST", "/push/registration", "{\"deviceId\":\"" + token + "\",\"platform\":\"ANDROID\",\"appName\":\"CHAT\"}", 200);

        final String settings = call(a, "GET", "/conversation/" + muted + "/settings", null, 200);
        // The change is a text replacement in the JSON read back, so the PUT sends every other
        // field unchanged. This relies on the body writing "muted":false with no spaces.
        call(a, "PUT", "/conversation/" + muted + "/settings", settings.replace("\"muted\":false", "\"muted\":true"), 200);
        call(a, "PUT", "/conversation/" + hidden + "/settings",
            call(a, "GET", "/conversation/" + hidden + "/settings", null, 200).replace("\"hidden\":false", "\"hidden\":true"), 200);
        // Each flag is set only on its own conversation. The check also fixes the order of muted
        // before hidden in the body.
        assertTrue(call(a, "GET", "/conversation/" + muted + "/settings", null, 200).contains("\"muted\":true,\"hidden\":false"));
        assertTrue(call(a, "GET", "/conversation/" + hidden + "/settings", null, 200).contains("\"muted\":false,\"hidden\":true"));
        // A user of another tenant may not write a's settings, even with an unchanged body.
        call(_users.create(), "PUT", "/conversation/" + muted + "/settings", settings, 403);

        // the new message of the muted conversation: a silent chat update, not the message
        assertEquals("CHAT_UPDATES", push(b, muted, token).getType());
        // The hidden conversation still produces a normal push that carries the message text.
        assertEquals("Hello", push(c, hidden, token).getMessage());
        // After that new message, the conversation reads as not hidden again.
        assertTrue(call(a, "GET", "/conversation/" + hidden + "/settings", null, 200).contains("\"hidden\":false"));
    }

    /** The push that the receiver's device gets for a message the sender writes in the conversation. */
    private FcmPushNotification push(final TestUsers.TestUser sender, final String conversation, final String token) throws Exception {
        // Posts "Hello" as the sender and parses the id from the answer as a chat message id.
        final ChatMessageId message = ChatMessageId.parseNonnull(id(call(sender, "POST", "/conversation/" + conversation + "/message",
            "{\"message\":\"Hello\"}", 200)));
        // Builds every push for that message and keeps the one addressed to the token. orElseThrow
        // fails the test when the token gets none.
        return _pushes.createPushNotifications(_messages.getMessagesByIds(ImmutableSet.of(message)).get(message))
            .getFcmPushNotifications().stream().filter(p -> p.getToken().equals(token)).findFirst().orElseThrow();
    }

    private static String id(final String body) {
        // Takes the value only when the body begins with {"id":"…"; any other body is returned
        // unchanged.
        return body.replaceAll("^\\{\"id\":\"([^\"]+)\".*", "$1");
    }

    private String call(final TestUsers.TestUser user, final String method, final String path, final String body,
            final int status) throws Exception {
        final HttpResponse<String> response = send(user, method, path, body);
        // The failure message carries the method, the path and the body, so a wrong status shows
        // what the server answered.
        assertEquals(status, response.statusCode(), method + " " + path + ": " + response.body());
        return response.body();
    }

    private HttpResponse<String> send(final TestUsers.TestUser user, final String method, final String path, final String body)
            throws Exception {
        // Every path in this class is relative to /api/v1.
        return _users.send(user, method, "/api/v1" + path, body);
    }
}
