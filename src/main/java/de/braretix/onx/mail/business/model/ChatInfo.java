/*
 * Immutable, serializable value holding one chat's id, title and unread message count. Jackson
 * builds it from the JSON properties chatId, title and unreadMessageCount. Equality and hash code
 * cover all three fields, so two instances for the same chat with different counts are not equal.
 */
package de.braretix.onx.mail.business.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Contains information about one chat
 */
@ParametersAreNonnullByDefault
public class ChatInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String _chatId;
    private final String _title;
    private final int _unreadMessageCount;

    @JsonCreator
    public ChatInfo(@JsonProperty("chatId") String chatId, @JsonProperty("title") String title,
        @JsonProperty("unreadMessageCount") int unreadMessageCount) {
        _chatId = chatId;
        _title = title;
        _unreadMessageCount = unreadMessageCount;
    }

    /**
     * The title may be null, which is why equals compares it with Objects.equals.
     */
    @CheckForNull
    public String getTitle() {
        return _title;
    }

    @Nonnull
    public String getChatId() {
        return _chatId;
    }

    /**
     * Widens the stored int to long, so the value never exceeds Integer.MAX_VALUE.
     */
    public long getUnreadMessageCount() {
        return _unreadMessageCount;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("title", _title).add("chatId", _chatId)
            .add("unreadMessageCount", _unreadMessageCount).toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChatInfo)) {
            return false;
        }
        ChatInfo that = (ChatInfo) o;
        // Title is compared null-tolerantly, while the chat id is dereferenced directly and so
        // must be non-null in this instance.
        return getUnreadMessageCount() == that.getUnreadMessageCount() && Objects.equals(getTitle(), that.getTitle())
            && getChatId().equals(that.getChatId());
    }

    @Override
    public int hashCode() {
        // Hashes the same three values that equals compares, which keeps both consistent.
        return Objects.hash(getTitle(), getChatId(), getUnreadMessageCount());
    }
}
