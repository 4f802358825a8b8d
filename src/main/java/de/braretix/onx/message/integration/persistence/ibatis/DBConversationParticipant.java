/*
 * Represents one person's membership in a conversation as a mutable bean: who, in which
 * conversation, when added, last modified and last read, plus two deletion flags. Three shared
 * static helpers extract the conversation id or the participant id, or test the deleted flag, for
 * mapping and filtering rows. The read date getter replaces a missing read date with a constant
 * from IbatisMessageDAO.
 */
package de.braretix.onx.message.integration.persistence.ibatis;

import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class DBConversationParticipant {

    /**
     * applySafe returns the row's conversation id; how null inputs are handled is left to
     * NullPermeableFunction.
     */
    public static final NullPermeableFunction<DBConversationParticipant, ConversationId> TO_CONVERSATION_ID = new NullPermeableFunction<DBConversationParticipant, ConversationId>() {
        @Override
        protected ConversationId applySafe(final DBConversationParticipant input) {
            return input.getConversationId();
        }
    };

    public static final NullPermeableFunction<DBConversationParticipant, PersonId> TO_PARTICIPANT_ID = new NullPermeableFunction<DBConversationParticipant, PersonId>() {
        @Override
        protected PersonId applySafe(final DBConversationParticipant input) {
            return input.getParticipantId();
        }
    };

    /**
     * A Guava Predicate built on NullIsFalsePredicate whose applySafe returns isDeleted; the
     * deletedWithConversation flag plays no part in it.
     */
    public static final Predicate<DBConversationParticipant> IS_DELETED = new NullIsFalsePredicate<DBConversationParticipant>() {
        @Override
        protected boolean applySafe(final DBConversationParticipant participant) {
            return participant.isDeleted();
        }
    };

    private ConversationId _conversationId;
    private PersonId _participantId;
    private DateTime _createDate;
    private DateTime _modifyDate;
    private DateTime _readDate;
    /**
     * Both flags start false and are set independently; no code here ties them together, so a row
     * can hold deletedWithConversation true while deleted is false.
     */
    private boolean _deleted = false;
    private boolean _deletedWithConversation = false;

    @Deprecated
    protected DBConversationParticipant() {}

    /**
     * Assigns all seven arguments to fields without validation; the readDate given here is what
     * getReadDate later returns unless it is null.
     */
    public DBConversationParticipant(final ConversationId conversationId, final PersonId participantId, final DateTime createDate,
      final DateTime modifyDate, final DateTime readDate, final boolean deleted, final boolean deletedWithConversation) {
        _conversationId = conversationId;
        _participantId = participantId;
        _createDate = createDate;
        _modifyDate = modifyDate;
        _readDate = readDate;
        _deleted = deleted;
        _deletedWithConversation = deletedWithConversation;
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
    public DateTime getModifyDate() {
        return _modifyDate;
    }

    public void setModifyDate(final DateTime modifyDate) {
        _modifyDate = modifyDate;
    }

    /**
     * Falls back to IbatisMessageDAO.READ_DATE_FOR_NEWLY_ADDED_PARTICIPANTS when no read date is
     * stored; the setter still stores null as given, and toString prints that raw null rather than
     * the fallback.
     */
    @Nonnull
    public DateTime getReadDate() {
        return _readDate == null ? IbatisMessageDAO.READ_DATE_FOR_NEWLY_ADDED_PARTICIPANTS : _readDate;
    }

    public void setReadDate(final DateTime readDate) {
        _readDate = readDate;
    }

    public boolean isDeleted() {
        return _deleted;
    }

    public void setDeleted(final boolean deleted) {
        _deleted = deleted;
    }

    public boolean isDeletedWithConversation() {
        return _deletedWithConversation;
    }

    public void setDeletedWithConversation(final boolean deletedWithConversation) {
        _deletedWithConversation = deletedWithConversation;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("conversationId", _conversationId).add("participantId", _participantId).add(
          "createDate", _createDate).add("modifyDate", _modifyDate).add("readDate", _readDate).add("deleted", _deleted).add(
          "deletedWithConversation", _deletedWithConversation).toString();
    }
}
