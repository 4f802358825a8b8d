/*
 * Sets the bot's person id and enabled flag in the shared settings, then checks through ejabberd's
 * admin API that the bot person has a session whose resource begins with toro-. A second user in
 * the same tenant opens a one-on-one conversation with the bot over the REST API, posts a
 * four-word message, and polls the conversation's messages for the bot's reply in English or
 * German. The original setting values are read before the change and written back in finally, so
 * later tests in the same context see them unchanged.
 */
package de.braretix.onx.chat.business.impl;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ellebex.superoperty.Property;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * With the chat bot switched on in the settings and a person named as the bot, the bot's
 * connection logs that person in to ejabberd; a user who writes to the bot in a one-on-one
 * conversation gets, a moment later, the bot's answer that the chat-bot service (the stand-in
 * /chatbot) computed from the message. The settings are restored.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ChatBotTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private Settings _settings;

    @Value("${xmpp.host}")
    private String _host;

    @Value("${domain}")
    private String _domain;

    @Test
    void theBotIsOnlineAndAnswersAMessage() throws Exception {
        final TestUsers.TestUser user = _users.create();
        final TestUsers.TestUser bot = _users.createIn(user.tenantId());
        // The bot's numeric person id as a decimal string serves both as the setting value and as
        // the ejabberd user name queried below.
        final String botLogin = Long.toString(bot.profileId().asPersonId().getId());

        final Property botPerson = _settings.getChatBotPersonIdProperty();
        final Property botEnabled = _settings.getChatBotEnabledProperty();
        // Both values are captured before any change; the finally block writes them back in the
        // reverse order they were set.
        final String botPersonBefore = botPerson.getStringValue();
        final String botEnabledBefore = botEnabled.getStringValue();
        try {
            botPerson.setStringValue(botLogin);
            botEnabled.setStringValue("true");
            // user_resources returns a JSON array of the user's resources; the check holds only
            // once a resource beginning with toro- is listed first.
            await().atMost(Duration.ofSeconds(30)).until(() -> ejabberd("user_resources",
                "{\"user\":\"" + botLogin + "\",\"host\":\"" + _domain + "\"}").startsWith("[\"toro-"));

            // The permission service learns the new profiles' tenant over Kafka.
            final String created = await().atMost(Duration.ofSeconds(30)).until(() -> send(user, "POST", "/conversation",
                "{\"participantIds\":[\"" + bot.profileId() + "\"]}"), r -> r.statusCode() == 200).body();
            // Pulls the first id of the form CONVERSATION,... out of the body; for example,
            // {"id":"CONVERSATION,x",...} gives CONVERSATION,x. If nothing matches, replaceAll
            // returns the whole body unchanged.
            final String conversation = created.replaceAll(".*?\"id\":\"(CONVERSATION,[^\"]+)\".*", "$1");
            call(user, "POST", "/conversation/" + conversation + "/message", "{\"message\":\"How are you today\"}");
            // (?s) lets .* cross line breaks in the message list; each four-backslash run in the
            // Java literal matches one backslash in the body, so the quoted text is expected as
            // escaped quotes inside a JSON string. "How are you today" has 4 words, the count the
            // reply must show.
            await().atMost(Duration.ofSeconds(30)).until(() -> call(user, "GET", "/conversation/" + conversation + "/message", null)
                .matches("(?s).*(You wrote 4 words|Du hast 4 Wörter geschrieben): \\\\\"How are you today\\\\\".*"));
        } finally {
            botEnabled.setStringValue(botEnabledBefore);
            botPerson.setStringValue(botPersonBefore);
        }
    }

    // Fails with the method, path and body when the status isn't 200; the conversation creation
    // above uses send directly instead, so that early non-200 answers are retried rather than
    // failing.
    private String call(final TestUsers.TestUser user, final String method, final String path, final String body) throws Exception {
        final HttpResponse<String> response = send(user, method, path, body);
        assertEquals(200, response.statusCode(), method + " " + path + ": " + response.body());
        return response.body();
    }

    private HttpResponse<String> send(final TestUsers.TestUser user, final String method, final String path, final String body)
            throws Exception {
        return _users.send(user, method, "/api/v1" + path, body);
    }

    /** A command of ejabberd's admin API. */
    private String ejabberd(final String command, final String json) throws Exception {
        // Returns the body whatever the status code, so a failed command only shows up as a
        // condition that never holds.
        return _users.send(HttpRequest.newBuilder(URI.create("http://" + _host + ":5285/api/" + command))
            .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json))).body();
    }
}
