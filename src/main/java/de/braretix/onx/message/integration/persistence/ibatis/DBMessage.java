/*
 * Represents one stored chat message: its id, conversation, sender, optional text, type, optional
 * attachment, and create, modify and delete timestamps. The only constructor is protected and
 * deprecated and sets nothing, so each instance starts with all fields null and is filled field by
 * field through the public setters. The @Nonnull getters therefore hold only after those setters
 * have run, while getMessage, getDeleteDate and getAttachment may return null. The two static
 * functions map messages to their conversation ids or to their own ids.
 */
package de.braretix.onx.message.integration.persistence.ibatis;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.chat.model.ChatMessageType;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.message.shared.model.ChatMessageId;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class DBMessage {

    /**
     * Typed as NullPermeableFunction, unlike TO_ID, which is exposed only as a Guava Function;
     * both delegate to a getter from applySafe.
     */
    public static final NullPermeableFunction<DBMessage, ConversationId> TO_CONVERSATION_ID =
            new NullPermeableFunction<DBMessage, ConversationId>() {

                @Override
                protected ConversationId applySafe(final DBMessage message) {
                    return message.getConversationId();
                }

            };

    public static final Function<DBMessage, ChatMessageId> TO_ID =
            new NullPermeableFunction<DBMessage, ChatMessageId>() {

                @Override
                protected ChatMessageId applySafe(final DBMessage message) {
                    return message.getId();
                }

            };

    private ConversationId _conversationId;

    private PersonId _sentFrom;

    /**
     * Text body, which getMessage may return as null.
     */
    private String _message;

    private ChatMessageId _id;

    private DateTime _createDate;

    private DateTime _modifyDate;

    /**
     * Unlike the create and modify dates, this may be null, and setDeleteDate accepts null to
     * clear it.
     */
    private DateTime _deleteDate;

    private ChatMessageType _type;

    /**
     * Optional attachment; setAttachment accepts null to remove it.
     */
    private DBChatAttachment _attachment;

    @Deprecated
    protected DBMessage() {
        // Intentionally empty
    }

    @Nonnull
    public PersonId getSentFrom() {
        return _sentFrom;
    }

    public void setSentFrom(final PersonId sentFrom) {
        _sentFrom = sentFrom;
    }

    @Nonnull
    public ConversationId getConversationId() {
        return _conversationId;
    }

    public void setConversationId(final ConversationId conversationId) {
        _conversationId = conversationId;
    }

    @CheckForNull
    public String getMessage() {
        return _message;
    }

    public void setMessage(final String message) {
        _message = message;
    }

    @Nonnull
    public ChatMessageId getId() {
        return _id;
    }

    public void setId(final ChatMessageId id) {
        _id = id;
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

    @CheckForNull
    public DateTime getDeleteDate() {
        return _deleteDate;
    }

    public void setDeleteDate(@Nullable final DateTime deleteDate) {
        _deleteDate = deleteDate;
    }

    @Nonnull
    public ChatMessageType getType() {
        return _type;
    }

    public void setType(final ChatMessageType type) {
        _type = type;
    }

    @CheckForNull
    public DBChatAttachment getAttachment() {
        return _attachment;
    }

    public void setAttachment(@Nullable final DBChatAttachment attachment) {
        _attachment = attachment;
    }

    /**
     * Includes the full message text, so logging a message prints its body.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("conversationId", _conversationId)
                .add("sentFrom", _sentFrom)
                .add("message", _message)
                .add("createDate", _createDate)
                .add("modifyDate", _modifyDate)
                .add("deleteDate", _deleteDate)
                .add("type", _type)
                .add("attachment", _attachment)
                .toString();
    }

}
