/*
 * Per-participant settings for one conversation: muted and hidden flags plus the time they were
 * last modified. FROM_DB converts a persistence row into this immutable form and copies the stored
 * modify date. The four-argument constructor instead stamps the current time for settings created
 * in code. No equals or hashCode are defined, so instances compare by identity.
 */
package de.braretix.onx.message.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.message.integration.persistence.ibatis.DBConversationSettings;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class ConversationSettings {

    /**
     * Reads the conversation id, participant id, both flags and modify date from the database
     * object, in the order the five-argument constructor expects.
     */
    public static final Function<DBConversationSettings, ConversationSettings> FROM_DB = new NullPermeableFunction<DBConversationSettings, ConversationSettings>() {

        @Override
        protected ConversationSettings applySafe(DBConversationSettings dbSettings) {
            return new ConversationSettings(dbSettings.getConversationId(), dbSettings.getParticipantId(), dbSettings.isMuted(),
                    dbSettings.isHidden(), dbSettings.getModifyDate());
        }
    };

    public static final boolean MUTED_DEFAULT = false;

    public static final boolean HIDDEN_DEFAULT = false;

    private final ConversationId _conversationId;

    private final PersonId _participantId;

    private final boolean _muted;

    private final boolean _hidden;

    private final DateTime _modifyDate;

    /**
     * Delegates with DateTime.now() in the JVM default time zone. Two settings built from the same
     * arguments at different moments therefore carry different modify dates.
     */
    public ConversationSettings(ConversationId conversationId, PersonId participantId, boolean muted, boolean hidden) {
        this(conversationId, participantId, muted, hidden, DateTime.now());
    }

    /**
     * Stores the arguments unchecked. The modify date is kept as given, which lets FROM_DB
     * preserve the stored timestamp.
     */
    public ConversationSettings(ConversationId conversationId, PersonId participantId, boolean muted, boolean hidden,
            DateTime modifyDate) {
        _conversationId = conversationId;
        _participantId = participantId;
        _muted = muted;
        _hidden = hidden;
        _modifyDate = modifyDate;
    }

    @Nonnull
    public ConversationId getConversationId() {
        return _conversationId;
    }

    @Nonnull
    public PersonId getParticipantId() {
        return _participantId;
    }

    public boolean isMuted() {
        return _muted;
    }

    public boolean isHidden() {
        return _hidden;
    }

    @Nonnull
    public DateTime getModifyDate() {
        return _modifyDate;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("conversationId", _conversationId)
            .add("participantId", _participantId)
            .add("muted", _muted)
            .add("hidden", _hidden)
            .add("modifyDate", _modifyDate)
            .toString();
    }
}
