package de.braretix.onx.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * CHAT-01/02/03 through ejabberd (scripts/ejabberd.sh): a user logs in to the chat server with the
 * chat password the program hands out, which ejabberd checks through the program's callback; a
 * message that another user posts to their conversation reaches that session from the program's
 * system user (admin API send_message).
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ChatDeliveryTest {

    private static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*\"?([^\",}]+)");

    @Autowired
    private TestUsers _users;

    @Value("${xmpp.host}")
    private String _host;

    @Value("${xmpp.port}")
    private int _port;

    @Value("${domain}")
    private String _domain;

    @Test
    void deliversAPostedMessageToTheChatSessionOfTheOtherParticipant() throws Exception {
        final TestUsers.TestUser sender = _users.create();
        final TestUsers.TestUser recipient = _users.createIn(sender.tenantId());

        final HttpResponse<String> password = get("/api/v1/chat/password", recipient);
        assertEquals(200, password.statusCode(), password.body());
        final String chatPassword = password.body().replaceAll(".*\"password\"\\s*:\\s*\"([^\"]+)\".*", "$1");

        final XMPPTCPConnection session = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
            .setHost(_host).setPort(_port).setXmppDomain(_domain)
            .setUsernameAndPassword(recipient.profileId().asPersonId().toString(), chatPassword)
            .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        final BlockingQueue<Message> received = new LinkedBlockingQueue<>();
        session.addAsyncStanzaListener(stanza -> received.add((Message) stanza), StanzaTypeFilter.MESSAGE);
        session.connect().login();
        try {
            final HttpResponse<String> conversation = post("/api/v1/conversation",
                "{\"participantIds\":[\"" + recipient.profileId().asPersonId() + "\"]}", sender);
            assertEquals(200, conversation.statusCode(), conversation.body());
            final Matcher id = ID.matcher(conversation.body());
            assertTrue(id.find(), conversation.body());
            final String text = "Hello " + UUID.randomUUID();
            final HttpResponse<String> posted = post("/api/v1/conversation/" + id.group(1) + "/message",
                "{\"message\":\"" + text + "\"}", sender);
            assertEquals(200, posted.statusCode(), posted.body());

            Message message;
            do {
                message = received.poll(30, TimeUnit.SECONDS);
                assertNotNull(message, "no chat message delivered");
            } while (!"Message".equals(message.getSubject()));
            assertTrue(message.getBody().contains(text), message.getBody());
            assertTrue(message.getFrom().toString().startsWith("xmpp-system-user@" + _domain), message.getFrom().toString());
        } finally {
            session.disconnect();
        }
    }

    private HttpResponse<String> get(final String path, final TestUsers.TestUser user) throws Exception {
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path))).header("Authorization", user.authorization()));
    }

    private HttpResponse<String> post(final String path, final String json, final TestUsers.TestUser user) throws Exception {
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url(path))).header("Authorization", user.authorization())
            .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)));
    }
}
