/*
 * Immutable snapshot that pairs a participant and a conversation with a read date and an unread
 * count. It defines no equals or hashCode, so instances compare by identity. Nothing checks the
 * arguments, so null references or a negative unread count are stored as passed.
 */
package de.braretix.onx.message.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.message.shared.model.ConversationId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class ConversationReadData {

    private final PersonId _participantId;

    private final ConversationId _conversationId;

    private final DateTime _readDate;

    private final int _unreadCount;

    public ConversationReadData(PersonId participantId, ConversationId conversationId, DateTime readDate,
            int unreadCount) {
        _participantId = participantId;
        _conversationId = conversationId;
        _readDate = readDate;
        _unreadCount = unreadCount;
    }

    @Nonnull
    public PersonId getParticipantId() {
        return _participantId;
    }

    @Nonnull
    public ConversationId getConversationId() {
        return _conversationId;
    }

    @Nonnull
    public DateTime getReadDate() {
        return _readDate;
    }

    /**
     * A primitive int, so a count is always present and zero is an ordinary value, unlike the null
     * a boxed type could carry.
     */
    public int getUnreadCount() {
        return _unreadCount;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("participantId", _participantId)
            .add("conversationId", _conversationId)
            .add("readDate", _readDate)
            .add("unreadCount", _unreadCount)
            .toString();
    }
}
