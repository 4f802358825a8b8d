/*
 * Pairs an immutable list of workstream messages with a separate integer count so that one return
 * value can carry both. The two values are set once at construction and never change afterwards.
 */
package de.braretix.onx.workstream.shared.server.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MessagesAndCount {
    private final ImmutableList<WorkstreamMessage> _messages;

    /**
     * The count is passed in on its own and is not derived from the list, so it can differ from
     * the list's size.
     */
    private final int _dbCount;

    public MessagesAndCount(final ImmutableList<WorkstreamMessage> messages, final int dbCount) {
        _messages = messages;
        _dbCount = dbCount;
    }

    @Nonnull
    public ImmutableList<WorkstreamMessage> getMessages() {
        return _messages;
    }

    /**
     * Amount of messages in db
     */
    public int getDbCount() {
        return _dbCount;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(MessagesAndCount.class)
            .add("messages", _messages)
            .add("dbCount", _dbCount)
            .toString();
    }
}
