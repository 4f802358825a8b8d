/*
 * A chat message of type CONVERSATION_TITLE_CHANGED that records the old and new titles and a set
 * of participant profile ids on top of ChatMessage's fields. apply routes it to the visitor's
 * title-changed method. toString appends the old title, new title and participants after the
 * parent's fields.
 */
package de.braretix.onx.chat.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.message.shared.model.ChatMessageId;
import de.braretix.onx.message.shared.model.ConversationId;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class ConversationTitleChangedChatMessage extends ChatMessage {
    private final String _oldTitle;
    private final String _newTitle;
    private final Set<ProfileId> _participants;

    public ConversationTitleChangedChatMessage(final ChatMessageId id, final ConversationId conversationId,
            final String oldTitle, final String newTitle, final Set<ProfileId> participants, final ProfileId sentFrom,
            final DateTime createDate) {
        // The type is fixed here, so callers cannot pair these fields with another
        // ChatMessageType.
        super(id, conversationId, ChatMessageType.CONVERSATION_TITLE_CHANGED, sentFrom, createDate);
        _oldTitle = oldTitle;
        _newTitle = newTitle;
        // The set is stored as given rather than copied, so getParticipants returns the caller's
        // own reference and later changes to it show through.
        _participants = participants;
    }

    @Nonnull
    public String getOldTitle() {
        return _oldTitle;
    }

    @Nonnull
    public String getNewTitle() {
        return _newTitle;
    }

    @Nonnull
    public Set<ProfileId> getParticipants() {
        return _participants;
    }

    @Override
    public <T> T apply(final ChatMessageVisitor<T> visitor) {
        return visitor.visitConversationTitleChangedChatMessage(this);
    }

    @Override
    public String toString() {
        return toString(MoreObjects.toStringHelper(this)).toString();
    }

    @Override
    public ToStringHelper toString(final ToStringHelper toStringHelper) {
        return super.toString(toStringHelper)
                .add("oldTitle", _oldTitle)
                .add("newTitle", _newTitle)
                .add("participants", _participants);
    }

}
