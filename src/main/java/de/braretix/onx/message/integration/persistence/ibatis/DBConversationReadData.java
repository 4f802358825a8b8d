/*
 * Pairs a participant and a conversation with the last read time and an unread count, as a mutable
 * bean filled through the constructor or the setters. Its read date getter substitutes the same
 * IbatisMessageDAO constant as the participant bean when no date is stored.
 */
package de.braretix.onx.message.integration.persistence.ibatis;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.message.shared.model.ConversationId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class DBConversationReadData {
    private PersonId _participantId;
    private ConversationId _conversationId;
    private DateTime _readDate;
    /**
     * A primitive int, so it reads 0 when never set; nothing here rejects negative values.
     */
    private int _unreadCount;

    /**
     * Leaves the ids and the date null and the count 0 until setters run.
     */
    @Deprecated
    protected DBConversationReadData() {}

    public DBConversationReadData(final PersonId participantId, final ConversationId conversationId, final DateTime readDate,
      final int unreadCount) {
        _participantId = participantId;
        _conversationId = conversationId;
        _readDate = readDate;
        _unreadCount = unreadCount;
    }

    @Nonnull
    public PersonId getParticipantId() {
        return _participantId;
    }

    public void setParticipantId(final PersonId participantId) {
        _participantId = participantId;
    }

    @Nonnull
    public ConversationId getConversationId() {
        return _conversationId;
    }

    public void setConversationId(final ConversationId conversationId) {
        _conversationId = conversationId;
    }

    /**
     * Example: a row whose read date is stored as null returns
     * READ_DATE_FOR_NEWLY_ADDED_PARTICIPANTS here, while toString still shows null.
     */
    @Nonnull
    public DateTime getReadDate() {
        return _readDate == null ? IbatisMessageDAO.READ_DATE_FOR_NEWLY_ADDED_PARTICIPANTS : _readDate;
    }

    public void setReadDate(final DateTime readDate) {
        _readDate = readDate;
    }

    public int getUnreadCount() {
        return _unreadCount;
    }

    public void setUnreadCount(final int unreadCount) {
        _unreadCount = unreadCount;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("participantId", _participantId).add("conversationId", _conversationId).add(
          "readDate", _readDate).add("unreadCount", _unreadCount).toString();
    }
}
