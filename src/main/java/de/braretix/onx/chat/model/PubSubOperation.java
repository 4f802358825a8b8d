/*
 * Describes one publish-subscribe operation as a type, a list of subscriber person ids and an
 * optional chat message id, and can be read and written by Jackson. The static factories fill in
 * only the fields each type uses. Node creation and deletion carry an empty list, subscribe and
 * unsubscribe copy the given list, and sendMessage carries just the message id. Because of
 * JsonInclude NON_NULL, the chat message id is left out of the JSON whenever it is null.
 */
package de.braretix.onx.chat.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.message.shared.model.ChatMessageId;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PubSubOperation {
    private final PubSubOperationType _type;
    private final ImmutableList<PersonId> _subscribers;
    private final ChatMessageId _chatMessageId;

    /**
     * Jackson builds instances through this constructor, mapping each JSON property by name; the
     * values are stored as given, without checks.
     */
    @JsonCreator
    public PubSubOperation(@JsonProperty("type") final PubSubOperationType type,
            @JsonProperty("subscribers") final ImmutableList<PersonId> subscribers,
            @Nullable @JsonProperty("chatMessageId") final ChatMessageId chatMessageId) {
        _type = type;
        _subscribers = subscribers;
        _chatMessageId = chatMessageId;
    }

    @Nonnull
    public PubSubOperationType getType() {
        return _type;
    }

    @Nonnull
    public ImmutableList<PersonId> getSubscribers() {
        return _subscribers;
    }

    @CheckForNull
    public ChatMessageId getChatMessageId() {
        return _chatMessageId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", _type)
                .add("subscribers", _subscribers)
                .add("chatMessageId", _chatMessageId)
                .toString();
    }

    @Nonnull
    public static PubSubOperation createNode() {
        return new PubSubOperation(PubSubOperationType.CREATE_NODE, ImmutableList.<PersonId>of(), null);
    }

    @Nonnull
    public static PubSubOperation deleteNode() {
        return new PubSubOperation(PubSubOperationType.DELETE_NODE, ImmutableList.<PersonId>of(), null);
    }

    @Nonnull
    public static PubSubOperation subscribe(final List<PersonId> subscribers) {
        // ImmutableList.copyOf takes a snapshot of the caller's list, so later changes to that
        // list do not affect the operation; Guava rejects null elements here with a
        // NullPointerException.
        return new PubSubOperation(PubSubOperationType.SUBSCRIBE, ImmutableList.copyOf(subscribers), null);
    }

    @Nonnull
    public static PubSubOperation unsubscribe(final List<PersonId> subscribers) {
        return new PubSubOperation(PubSubOperationType.UNSUBSCRIBE, ImmutableList.copyOf(subscribers), null);
    }

    @Nonnull
    public static PubSubOperation sendMessage(final ChatMessageId chatMessageId) {
        // Only this factory sets a chat message id; the subscriber list stays empty.
        return new PubSubOperation(PubSubOperationType.SEND_MESSAGE, ImmutableList.<PersonId>of(), chatMessageId);
    }

}
