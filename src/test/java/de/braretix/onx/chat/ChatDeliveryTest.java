/*
 * Connects a fresh user to the XMPP server with Smack, using the chat password the program issues.
 * It checks that a notification sent through XmppService reaches that session from the system
 * user. After login the test adds the user to the system user's contacts, announces presence, and
 * then sends the YOU_WERE_ADDED control message. The message is resent once a second for up to 30
 * tries, until the listener queues a message. The session is disconnected in finally whether or
 * not delivery succeeds.
 */
package de.braretix.onx.chat;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.chat.business.ChatAuthenticationService;
import de.braretix.onx.chat.integration.admin.JID;
import de.braretix.onx.chat.integration.admin.XmppService;
import de.braretix.onx.chat.model.ConversationControlMessage;
import de.braretix.onx.chat.model.ConversationControlMessageType;
import de.braretix.onx.chat.shared.model.ChatUserType;
import de.braretix.onx.chat.util.JCXmppUtil;
import de.braretix.onx.common.shared.model.PersonId;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Chat through ejabberd (scripts/ejabberd.sh): a user logs in to the chat server with the
 * chat password the program issues (ejabberd asks the program's callback); once the program has put
 * the user on its system user's roster (admin API add_rosteritem), the system user's connection sees
 * the user online, and the program's notification (admin API send_message, only to users online)
 * reaches the user's session from the system user.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ChatDeliveryTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private ChatAuthenticationService _chatAuthentication;

    @Autowired
    private XmppService _xmppService;

    @Value("${xmpp.host}")
    private String _host;

    @Value("${xmpp.port}")
    private int _port;

    @Value("${domain}")
    private String _domain;

    @Test
    void deliversANotificationToTheChatSessionOfAUserTheSystemUserSeesOnline() throws Exception {
        final PersonId user = _users.create().profileId().asPersonId();
        // The password is issued for the USER type and the person's id, and it is the only
        // credential the session uses.
        final String password = _chatAuthentication.getChatPassword(ChatUserType.USER, user);
        // TLS is disabled, and the XMPP username is the person id in string form.
        final XMPPTCPConnection session = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
            .setHost(_host).setPort(_port).setXmppDomain(_domain).setUsernameAndPassword(user.toString(), password)
            .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        final BlockingQueue<Message> received = new LinkedBlockingQueue<>();
        // The listener runs on Smack's threads and hands each stanza to a thread-safe queue that
        // the test polls; the MESSAGE filter keeps the cast to Message valid.
        session.addAsyncStanzaListener(stanza -> received.add((Message) stanza), StanzaTypeFilter.MESSAGE);
        // The listener is registered before connecting, so no message that arrives right after
        // login is missed.
        session.connect().login();
        try {
            final JID systemUser = _xmppService.getMessageDistributorJid();
            // A JID is built from the system user's node and domain, and the user's JID comes from
            // JCXmppUtil on the configured domain.
            _xmppService.addContacts(new JID(systemUser.getNode(), systemUser.getDomain()), JCXmppUtil.getJid(user, _domain));
            // Presence is announced only after the contact has been added.
            session.sendStanza(new Presence(Presence.Type.available));

            Message message = null;
            // Sending is repeated because delivery may lag behind the contact change; each round
            // waits up to one second, so the loop gives up after about 30 seconds.
            for (int i = 0; i < 30 && message == null; i++) {
                _xmppService.sendMessage(user, new ConversationControlMessage(ConversationControlMessageType.YOU_WERE_ADDED));
                message = received.poll(1, TimeUnit.SECONDS);
            }
            assertNotNull(message, "no notification delivered");
            assertTrue(message.getBody().contains("YOU_WERE_ADDED"), message.getBody());
            // The sender must begin with the system user's node at the configured domain, and
            // startsWith allows a resource part after it.
            assertTrue(message.getFrom().toString().startsWith(systemUser.getNode() + "@" + _domain), message.getFrom().toString());
        } finally {
            session.disconnect();
        }
    }
}
