/*
 * Stores one participant's settings for one conversation, a muted flag and a hidden flag, plus
 * creation and modification times, as a mutable bean. Unlike the other DB-prefixed classes here,
 * its no-argument constructor is public. It defines no toString, so printing it gives only the
 * default Object form.
 */
package de.braretix.onx.message.integration.persistence.ibatis;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.message.shared.model.ConversationId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class DBConversationSettings {
    private ConversationId _conversationId;
    private PersonId _participantId;
    /**
     * Both flags are primitive booleans and read false when never set, as after the no-argument
     * constructor.
     */
    private boolean _muted;
    private boolean _hidden;
    private DateTime _createDate;
    private DateTime _modifyDate;

    @Deprecated
    public DBConversationSettings() {}

    /**
     * Assigns all six values as given, with no checks on them or on how the two dates relate.
     */
    public DBConversationSettings(final ConversationId conversationId, final PersonId participantId, final boolean muted,
      final boolean hidden, final DateTime createDate, final DateTime modifyDate) {
        _conversationId = conversationId;
        _participantId = participantId;
        _muted = muted;
        _hidden = hidden;
        _createDate = createDate;
        _modifyDate = modifyDate;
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

    public boolean isMuted() {
        return _muted;
    }

    public void setMuted(final boolean muted) {
        _muted = muted;
    }

    public boolean isHidden() {
        return _hidden;
    }

    public void setHidden(final boolean hidden) {
        _hidden = hidden;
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
}
