/*
 * Collects the values needed to insert a new chat message; it carries no message id. It is
 * immutable: every field is final and none has a setter. All three shorter constructors feed into
 * the seven-argument one, filling each value they do not take with null. Creation id, text,
 * attachment and create date may be null, while conversation, sender and type are expected to be
 * non-null.
 */
package de.braretix.onx.message.integration.persistence.ibatis;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;

import de.braretix.onx.chat.model.ChatMessageType;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.message.shared.model.ConversationId;

import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class DBMessageCreationModel {

    /**
     * Optional caller-supplied UUID; it is null when a constructor without this parameter is used.
     */
    private final UUID _creationId;

    private final ConversationId _conversationId;

    private final PersonId _sentFrom;

    private final String _message;

    private final DateTime _createDate;

    private final ChatMessageType _type;

    private final DBChatAttachmentCreationModel _attachment;

    /**
     * Chains with creationId, attachment and createDate all null; for example, new
     * DBMessageCreationModel(c, p, "hi", t) gives getCreationId(), getAttachment() and
     * getCreateDate() all returning null.
     */
    public DBMessageCreationModel(final ConversationId conversationId, final PersonId sentFrom,
            @Nullable final String message, final ChatMessageType type) {
        this(conversationId, sentFrom, message, type, null, null, null);
    }

    /**
     * Same as the four-argument form plus creationId and attachment; createDate stays null.
     */
    public DBMessageCreationModel(final ConversationId conversationId, final PersonId sentFrom,
            @Nullable final String message, final ChatMessageType type, @Nullable final UUID creationId,
            @Nullable final DBChatAttachmentCreationModel attachment) {
        this(conversationId, sentFrom, message, type, creationId, attachment, null);
    }

    /**
     * Lets tests fix the create date while leaving creationId and attachment null.
     */
    @VisibleForTesting
    public DBMessageCreationModel(final ConversationId conversationId, final PersonId sentFrom,
            @Nullable final String message, final ChatMessageType type, @Nullable final DateTime createDate) {
        this(conversationId, sentFrom, message, type, null, null, createDate);
    }

    /**
     * Every other constructor delegates here. The parameter order (creationId, attachment,
     * createDate) differs from the field order, so callers must match positions.
     */
    @VisibleForTesting
    public DBMessageCreationModel(final ConversationId conversationId, final PersonId sentFrom,
            @Nullable final String message, final ChatMessageType type, @Nullable final UUID creationId,
            @Nullable final DBChatAttachmentCreationModel attachment, @Nullable final DateTime createDate) {
        _creationId = creationId;
        _conversationId = conversationId;
        _sentFrom = sentFrom;
        _message = message;
        _createDate = createDate;
        _type = type;
        _attachment = attachment;
    }

    @CheckForNull
    public UUID getCreationId() {
        return _creationId;
    }

    @Nonnull
    public ConversationId getConversationId() {
        return _conversationId;
    }

    @Nonnull
    public PersonId getSentFrom() {
        return _sentFrom;
    }

    @CheckForNull
    public String getMessage() {
        return _message;
    }

    @CheckForNull
    public DateTime getCreateDate() {
        return _createDate;
    }

    @Nonnull
    public ChatMessageType getType() {
        return _type;
    }

    @CheckForNull
    public DBChatAttachmentCreationModel getAttachment() {
        return _attachment;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("creationId", _creationId)
                .add("conversationId", _conversationId)
                .add("sentFrom", _sentFrom)
                .add("message", _message)
                .add("createDate", _createDate)
                .add("type", _type)
                .add("attachment", _attachment)
                .toString();
    }

}
