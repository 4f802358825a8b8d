/*
 * Records one change to a conversation that concerns a participant, with its type and time, as a
 * mutable bean. The public constructor fills everything except the id, which stays null until
 * setId is called. equals and hashCode cover all five fields, the id included.
 */
package de.braretix.onx.message.integration.persistence.ibatis;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.message.shared.model.ConversationChangeType;
import de.braretix.onx.message.shared.model.ConversationId;

import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class DBConversationChange {
    private ConversationChangeId _id;
    private ConversationId _conversationId;
    private PersonId _participantId;
    private DateTime _createDate;
    private ConversationChangeType _changeType;

    @Deprecated
    protected DBConversationChange() {}

    public DBConversationChange(final ConversationId conversationId, final PersonId participantId,
      final DateTime createDate, final ConversationChangeType changeType) {
        _conversationId = conversationId;
        _participantId = participantId;
        _createDate = createDate;
        _changeType = changeType;
    }

    @CheckForNull
    public ConversationChangeId getId() {
        return _id;
    }

    public void setId(final ConversationChangeId id) {
        _id = id;
    }

    @Nonnull
    public ConversationId getConversationId() {
        return _conversationId;
    }

    public void setConversationId(final ConversationId conversationId) {
        _conversationId = conversationId;
    }

    @Nonnull
    public PersonId getParticipantId() {
        return _participantId;
    }

    public void setParticipantId(final PersonId participantId) {
        _participantId = participantId;
    }

    @Nonnull
    public DateTime getCreateDate() {
        return _createDate;
    }

    public void setCreateDate(final DateTime createDate) {
        _createDate = createDate;
    }

    @Nonnull
    public ConversationChangeType getChangeType() {
        return _changeType;
    }

    public void setChangeType(final ConversationChangeType changeType) {
        _changeType = changeType;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("id", _id).add("conversationId", _conversationId).add("participantId",
          _participantId).add("createDate", _createDate).add("changeType", _changeType).toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final DBConversationChange that = (DBConversationChange) o;
        // The change type is compared with ==, that is, by reference.
        return Objects.equals(_id, that._id) && Objects.equals(_conversationId, that._conversationId) && Objects.equals(_participantId,
          that._participantId) && Objects.equals(_createDate, that._createDate) && _changeType == that._changeType;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields as equals, so equal objects share a hash; every field has a
        // setter, and changing one while the object sits in a hash-based collection leaves it
        // filed under its old hash.
        return Objects.hash(_id, _conversationId, _participantId, _createDate, _changeType);
    }
}
