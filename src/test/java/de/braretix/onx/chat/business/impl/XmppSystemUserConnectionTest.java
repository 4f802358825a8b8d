package de.braretix.onx.chat.business.impl;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.awaitility.core.ConditionTimeoutException;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The program's system user holds its connection to ejabberd and learns there who is
 * online. Once the roster sync (its Quartz job, run now) has put the system user on the roster of
 * a user who chats with a colleague, the user logs in to ejabberd with the chat password of the
 * REST API, as the web chat does; the colleague then sees the user online, and when the user marks
 * the conversation read on another device, the program's control message (admin API, from the
 * system user) reaches the user's chat session.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class XmppSystemUserConnectionTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private XmppSystemUserConnection _systemUser;

    @Autowired
    private Scheduler _quartz;

    @Value("${xmpp.host}")
    private String _host;

    @Value("${xmpp.port}")
    private int _port;

    @Value("${domain}")
    private String _domain;

    @Test
    void theSystemUserSeesAUserOnlineAndReachesTheUsersChatSession() throws Exception {
        final TestUsers.TestUser a = _users.create();
        final TestUsers.TestUser b = _users.createIn(a.tenantId());
        // The permission service learns the new profiles' tenant over Kafka.
        final String created = await().atMost(Duration.ofSeconds(30)).until(() -> send(a, "POST", "/conversation",
            "{\"participantIds\":[\"" + b.profileId() + "\"]}"), r -> r.statusCode() == 200).body();
        final String conversation = created.replaceAll(".*?\"id\":\"(CONVERSATION,[^\"]+)\".*", "$1");
        final String login = Long.toString(b.profileId().asPersonId().getId());
        final String systemUser = _systemUser.getSystemUserJid().getNode() + "@" + _domain;
        await().atMost(Duration.ofSeconds(90)).pollInterval(Duration.ofSeconds(3)).until(() -> {
            _quartz.triggerJob(JobKey.jobKey("jabberContactSyncJobDetail"));
            return ejabberd("get_roster", "{\"user\":\"" + login + "\",\"host\":\"" + _domain + "\"}").contains("\"jid\":\"" + systemUser + "\"");
        });

        final String password = call(b, "GET", "/chat/password", null).replaceAll(".*\"password\":\"([^\"]+)\".*", "$1");
        final XMPPTCPConnection session = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
            .setHost(_host).setPort(_port).setXmppDomain(_domain).setUsernameAndPassword(login, password)
            .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        final BlockingQueue<Message> received = new LinkedBlockingQueue<>();
        session.addAsyncStanzaListener(stanza -> received.add((Message) stanza), StanzaTypeFilter.MESSAGE);
        try {
            Message control = null;
            for (int attempt = 0; attempt < 10 && control == null; attempt++) {
                // Smack 4.4 closes a session on pub-sub event notices it can't parse, which ejabberd sends
                // to users the program subscribes to its nodes; the user then logs in again.
                try {
                    if (!session.isAuthenticated()) {
                        session.connect().login();
                    }
                    await().atMost(Duration.ofSeconds(30))
                        .until(() -> call(a, "GET", "/chat/" + b.profileId() + "/presence", null).contains("\"ONLINE\""));
                } catch (final SmackException | ConditionTimeoutException e) {
                    session.disconnect();
                    continue;
                }
                call(a, "POST", "/conversation/" + conversation + "/message", "{\"message\":\"Are you there?\"}");
                call(b, "POST", "/conversation/" + conversation + "/markRead", null);
                for (Message m = received.poll(10, TimeUnit.SECONDS); m != null && control == null; m = received.poll(10, TimeUnit.SECONDS)) {
                    control = m.getBody() != null && m.getBody().contains("MARK_CONVERSATION_AS_READ") ? m : null;
                }
            }
            assertNotNull(control, "no control message reached the chat session");
            assertTrue(control.getBody().contains(conversation), control.getBody());
            assertTrue(control.getFrom().toString().startsWith(systemUser), control.getFrom().toString());
        } finally {
            session.disconnect();
        }
    }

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
        return _users.send(HttpRequest.newBuilder(URI.create("http://" + _host + ":5285/api/" + command))
            .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json))).body();
    }
}
