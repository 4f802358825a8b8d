/*
 * Drives the create-node and delete-node tasks through XmppService and watches their effect from
 * outside, over a separate Smack connection. That connection logs in as the system user with the
 * chat password from ChatAuthenticationService. Each task is only enqueued, so the test polls
 * service discovery on the pub-sub service until the node named after the conversation id appears,
 * and then until it disappears. The connection is opened before the tasks and disconnected in
 * finally, whether or not a wait times out.
 */
package de.braretix.onx.chat.business;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.chat.business.impl.XmppSystemUserConnection;
import de.braretix.onx.chat.integration.admin.XmppService;
import de.braretix.onx.chat.integration.admin.JID;
import de.braretix.onx.message.shared.model.ConversationId;

import java.time.Duration;
import java.util.UUID;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The pub-sub node of a conversation is created and deleted on the XMPP server from the
 * operations the chat service puts on just.connect.pubSub.operations.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class KafkaPubSubOperationsConsumerTest {

    @Autowired
    private XmppService _xmppService;

    @Autowired
    private XmppSystemUserConnection _systemUser;

    @Autowired
    private ChatAuthenticationService _chatAuthentication;

    @Value("${xmpp.host}")
    private String _host;

    @Value("${xmpp.port}")
    private int _port;

    @Test
    void theNodeOfAConversationIsCreatedAndDeleted() throws Exception {
        final ConversationId conversation = ConversationId.random();
        final JID jid = _systemUser.getSystemUserJid();
        // A random resource gives this login its own full JID, so it doesn't conflict with another
        // session of the same account; security mode ifpossible uses TLS only when the server
        // offers it.
        final XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setHost(_host)
            .setPort(_port).setXmppDomain(jid.getDomain()).setResource("test-" + UUID.randomUUID())
            .setUsernameAndPassword(jid.getNode(), _chatAuthentication.getSystemUserChatPassword(jid.getNode(), jid.getDomain()).getPassword())
            .setSecurityMode(XMPPTCPConnectionConfiguration.SecurityMode.ifpossible).build());
        connection.connect().login();
        try {
            _xmppService.enqueueCreateNodeTask(conversation);
            // The create wait has to succeed before the delete is enqueued; otherwise the second
            // wait could pass on a node that never existed.
            await().atMost(Duration.ofSeconds(90)).until(() -> nodeExists(connection, conversation.asString()));
            _xmppService.enqueueDeleteNodeTask(conversation);
            await().atMost(Duration.ofSeconds(90)).until(() -> !nodeExists(connection, conversation.asString()));
        } finally {
            connection.disconnect();
        }
    }

    /** Asks the pub-sub service each time (the PubSubManager keeps the nodes it has seen). */
    private static boolean nodeExists(final XMPPTCPConnection connection, final String node) throws Exception {
        // Discovery info on the node succeeds only while the node exists; any stanza error other
        // than item-not-found fails the assertion instead of reading as an absent node.
        try {
            ServiceDiscoveryManager.getInstanceFor(connection)
                .discoverInfo(PubSubManager.getInstanceFor(connection).getServiceJid(), node);
            return true;
        } catch (final XMPPException.XMPPErrorException e) {
            // The enum name of the error condition is compared, so only the server's
            // item_not_found answer counts as the node being gone.
            assertEquals("item_not_found", e.getStanzaError().getCondition().name());
            return false;
        }
    }
}
