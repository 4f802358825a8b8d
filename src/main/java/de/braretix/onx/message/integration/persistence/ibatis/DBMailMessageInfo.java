/*
 * Carries four ids for one mail about a chat message: the recipient, the conversation, the message
 * and its author. The public constructor fixes all four values. The setters are protected and
 * deprecated, so only subclasses and code in the same package can change them. Each of the four
 * static functions maps a collection of these records to one kind of id, for example to gather all
 * recipient ids.
 */
package de.braretix.onx.message.integration.persistence.ibatis;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.message.shared.model.ChatMessageId;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DBMailMessageInfo {

    /**
     * Declared as a Guava Function rather than a NullPermeableFunction, so callers see only apply;
     * each of the four functions overrides applySafe to return one getter's value.
     */
    public static final Function<DBMailMessageInfo, PersonId> TO_RECIPIENT_ID =
            new NullPermeableFunction<DBMailMessageInfo, PersonId>() {

                @Override
                protected PersonId applySafe(final DBMailMessageInfo input) {
                    return input.getRecipientId();
                }

            };

    public static final Function<DBMailMessageInfo, ChatMessageId> TO_MESSAGE_ID =
            new NullPermeableFunction<DBMailMessageInfo, ChatMessageId>() {

                @Override
                protected ChatMessageId applySafe(final DBMailMessageInfo input) {
                    return input.getMessageId();
                }

            };

    public static final Function<DBMailMessageInfo, ConversationId> TO_CONVERSATION_ID =
            new NullPermeableFunction<DBMailMessageInfo, ConversationId>() {

                @Override
                protected ConversationId applySafe(final DBMailMessageInfo input) {
                    return input.getConversationId();
                }

            };

    public static final Function<DBMailMessageInfo, PersonId> TO_AUTHOR_ID =
            new NullPermeableFunction<DBMailMessageInfo, PersonId>() {

                @Override
                protected PersonId applySafe(final DBMailMessageInfo input) {
                    return input.getAuthorId();
                }

            };

    /**
     * All four ids are non-final so the protected setters can assign them after the no-argument
     * constructor has run.
     */
    private PersonId _recipientId;

    private ConversationId _conversationId;

    private ChatMessageId _messageId;

    private PersonId _authorId;

    /**
     * Leaves every id null; the record is only complete once all four protected setters have run.
     */
    @Deprecated
    protected DBMailMessageInfo() {
        // Intentionally empty
    }

    public DBMailMessageInfo(final PersonId recipientId, final ConversationId conversationId,
            final ChatMessageId messageId, final PersonId authorId) {
        _recipientId = recipientId;
        _conversationId = conversationId;
        _messageId = messageId;
        _authorId = authorId;
    }

    public PersonId getRecipientId() {
        return _recipientId;
    }

    @Deprecated
    protected void setRecipientId(final PersonId recipientId) {
        _recipientId = recipientId;
    }

    public ConversationId getConversationId() {
        return _conversationId;
    }

    @Deprecated
    protected void setConversationId(final ConversationId conversationId) {
        _conversationId = conversationId;
    }

    public ChatMessageId getMessageId() {
        return _messageId;
    }

    @Deprecated
    protected void setMessageId(final ChatMessageId messageId) {
        _messageId = messageId;
    }

    public PersonId getAuthorId() {
        return _authorId;
    }

    @Deprecated
    protected void setAuthorId(final PersonId authorId) {
        _authorId = authorId;
    }

}
