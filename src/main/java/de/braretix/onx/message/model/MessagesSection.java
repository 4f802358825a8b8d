/*
 * Holds the messages around one current message: a list of messages before it, a list after it,
 * and the message itself, with each list typed as HasMoreList. The constructor neither validates
 * nor copies anything. toString prints the current message first, then both lists.
 */
package de.braretix.onx.message.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.chat.model.ChatMessage;
import de.braretix.onx.common.server.model.HasMoreList;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MessagesSection {

    /**
     * The fields are package-private and final, so code in this package can read them directly
     * without the getters.
     */
    final HasMoreList<ChatMessage> _messagesBefore;

    final HasMoreList<ChatMessage> _messagesAfter;

    final ChatMessage _currentMessage;

    public MessagesSection(HasMoreList<ChatMessage> messagesBefore, HasMoreList<ChatMessage> messagesAfter,
            ChatMessage currentMessage) {
        _messagesBefore = messagesBefore;
        _messagesAfter = messagesAfter;
        _currentMessage = currentMessage;
    }

    @Nonnull
    public HasMoreList<ChatMessage> getMessagesBefore() {
        return _messagesBefore;
    }

    @Nonnull
    public HasMoreList<ChatMessage> getMessagesAfter() {
        return _messagesAfter;
    }

    @Nonnull
    public ChatMessage getCurrentMessage() {
        return _currentMessage;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("currentMessage", _currentMessage)
            .add("messagesBefore", _messagesBefore)
            .add("messagesAfter", _messagesAfter)
            .toString();
    }
}
