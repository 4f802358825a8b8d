/*
 * A chat message of type CONVERSATION_CREATED that adds an optional title to the fields kept by
 * ChatMessage. Visitors reach it through apply, which calls the visitor's conversation-created
 * method. toString extends the parent's ToStringHelper output with the title.
 */
package de.braretix.onx.chat.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.message.shared.model.ChatMessageId;
import de.braretix.onx.message.shared.model.ConversationId;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class ConversationCreatedChatMessage extends ChatMessage {
    private final String _title;

    public ConversationCreatedChatMessage(final ChatMessageId id, final ConversationId conversationId,
            @Nullable final String title, final ProfileId sentFrom,
            final DateTime createDate) {
        // The type is fixed here, so this class cannot be created with any other ChatMessageType.
        super(id, conversationId, ChatMessageType.CONVERSATION_CREATED, sentFrom,
                createDate);
        // The title may be null; getTitle signals this with CheckForNull.
        _title = title;
    }

    @CheckForNull
    public String getTitle() {
        return _title;
    }

    @Override
    public <T> T apply(final ChatMessageVisitor<T> visitor) {
        return visitor.visitConversationCreatedChatMessage(this);
    }

    @Override
    public String toString() {
        return toString(MoreObjects.toStringHelper(this)).toString();
    }

    @Override
    public ToStringHelper toString(final ToStringHelper toStringHelper) {
        return super.toString(toStringHelper)
                .add("title", _title);
    }


}
