/*
 * Checks the unreadConversations counter of the updates poll for two users of one tenant. After a
 * zero baseline, a multi-user chat is stored together with a creation message from the colleague,
 * which the colleague has read. The user then counts one unread conversation and the colleague
 * none. send and ok come from SocialApiTest.
 */
package de.braretix.connect.api.update.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ImmutableSet;

import de.braretix.TestUsers.TestUser;
import de.braretix.connect.api.SocialApiTest;
import de.braretix.onx.message.business.MessageModelFactory;
import de.braretix.onx.message.business.MessageWriteDataService;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.message.shared.model.ConversationType;

import java.util.Set;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The updates poll counts the conversations with messages the user has not read. The
 * conversation is stored directly: creating it through the chat API is not part of this test.
 */
class UpdatesControllerTest extends SocialApiTest {

    /**
     * Writes the conversation, its message and the read mark straight into storage.
     */
    @Autowired
    private MessageWriteDataService _messages;

    /**
     * Builds the conversation-created message inserted into the chat.
     */
    @Autowired
    private MessageModelFactory _messageModels;

    @Test
    void countsUnreadConversations() throws Exception {
        final TestUser user = _users.create();
        final TestUser colleague = _users.createIn(user.tenantId());
        // Zero before the chat exists, so the later 1 can only come from this conversation.
        assertEquals(0, ok(send(user, "GET", "/api/v1/updates", null)).get("unreadConversations").asInt());

        final ConversationId chat = _messages.createNewConversation(ConversationType.MULTI_USER_CHAT,
            Set.of(user.profileId().asPersonId(), colleague.profileId().asPersonId()), ImmutableSet.of(), "Chat", DateTime.now(), null,
            user.tenantId());
        // The message is from the colleague, so it stays unread for the user.
        _messages.insertNewMessage(_messageModels.createConversationCreatedNotificationModel(chat, colleague.profileId().asPersonId(), "Chat", null));
        // Marking it read for the colleague alone splits the two counts into 1 and 0.
        _messages.markConversationAsRead(colleague.profileId().asPersonId(), chat);

        assertEquals(1, ok(send(user, "GET", "/api/v1/updates", null)).get("unreadConversations").asInt());
        assertEquals(0, ok(send(colleague, "GET", "/api/v1/updates", null)).get("unreadConversations").asInt());
        // Fixes the nextUpdateIn value the server sends with each poll.
        assertEquals(60000, ok(send(user, "GET", "/api/v1/updates", null)).get("nextUpdateIn").asInt());
    }
}
