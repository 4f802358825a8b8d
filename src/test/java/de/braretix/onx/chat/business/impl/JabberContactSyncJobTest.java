/*
 * Creates two users in one tenant, derives each one's ejabberd node from the person id, and
 * removes each user from the other's roster through the admin API, so a leftover contact can't
 * satisfy the check. One user then opens a one-on-one conversation with the other over the REST
 * API. The test fires the sync job by its job key again and again until both rosters list the
 * partner. Every admin call goes through admin, which fails on any status other than 200.
 */
package de.braretix.onx.chat.business.impl;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import de.braretix.TestUsers;
import de.braretix.TestUsers.TestUser;
import de.braretix.ToroApplication;
import de.braretix.onx.chat.util.JCXmppUtil;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The roster sync, the Quartz job of applicationContext.xml, puts the partners of a
 * one-on-one conversation on each other's roster in ejabberd (read back with the admin API's
 * get_roster). Rosters outlive the database's person ids, so the test first drops what an earlier
 * run left on the two rosters.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class JabberContactSyncJobTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private Scheduler _quartz;

    @Value("${xmpp.host}")
    private String _host;

    @Value("${domain}")
    private String _domain;

    @Test
    void thePartnersOfAOneOnOneConversationBecomeRosterContacts() throws Exception {
        final TestUser a = _users.create();
        final TestUser b = _users.createIn(a.tenantId());
        // The node of this JID is the user name that the admin API's roster commands take.
        final String nodeA = JCXmppUtil.getJid(a.profileId().asPersonId(), _domain).getNode();
        final String nodeB = JCXmppUtil.getJid(b.profileId().asPersonId(), _domain).getNode();
        // Rosters are kept per user, so the entry is deleted in both directions; the assertion
        // that follows checks only A's side.
        admin("delete_rosteritem", "{\"localuser\":\"" + nodeA + "\",\"localhost\":\"" + _domain + "\",\"user\":\"" + nodeB
            + "\",\"host\":\"" + _domain + "\"}");
        admin("delete_rosteritem", "{\"localuser\":\"" + nodeB + "\",\"localhost\":\"" + _domain + "\",\"user\":\"" + nodeA
            + "\",\"host\":\"" + _domain + "\"}");
        // Matching the quoted full JID, for example "42@domain", keeps a longer node such as 142
        // from matching on its suffix.
        assertFalse(roster(nodeA).contains("\"" + nodeB + "@" + _domain + "\""));

        final HttpResponse<String> conversation = _users.send(HttpRequest.newBuilder(URI.create(_users.url("/api/v1/conversation")))
            .header("Authorization", a.authorization()).header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString("{\"participantIds\":[\"" + b.profileId() + "\"]}")));
        // A non-200 answer fails here with the response body as the message, since the job would
        // then have no conversation to sync.
        assertEquals(200, conversation.statusCode(), conversation.body());

        // the job's own trigger fires every five minutes; the test fires it now
        await().atMost(Duration.ofSeconds(120)).pollInterval(Duration.ofSeconds(2)).until(() -> {
            // Each poll, every 2 seconds for up to 120 seconds, fires the job again, so a run that
            // started before the conversation existed is followed by another.
            _quartz.triggerJob(JobKey.jobKey("jabberContactSyncJobDetail"));
            // Both rosters must list the partner, because the contact has to be added in each
            // direction.
            return roster(nodeA).contains("\"" + nodeB + "@" + _domain + "\"")
                && roster(nodeB).contains("\"" + nodeA + "@" + _domain + "\"");
        });
    }

    private String roster(final String node) throws Exception {
        return admin("get_roster", "{\"user\":\"" + node + "\",\"host\":\"" + _domain + "\"}");
    }

    // Asserts a 200 status with the command and body as the message, so a failed cleanup or read
    // stops the test instead of looking like an empty roster.
    private String admin(final String command, final String json) throws Exception {
        final HttpResponse<String> response = _users.send(HttpRequest.newBuilder(URI.create("http://" + _host + ":5285/api/" + command))
            .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)));
        assertEquals(200, response.statusCode(), command + ": " + response.body());
        return response.body();
    }
}
