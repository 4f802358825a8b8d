/*
 * Base for serializable workstream results: an immutable list of messages plus a flag named
 * hasMore. Subclasses add their own fields and extend the string form through getToStringHelper.
 */
package de.braretix.onx.workstream.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class AbstractWorkstream implements Serializable {

    private static final long serialVersionUID = 1L;

    private ImmutableList<WorkstreamMessage> _messages;
    private boolean _hasMore;

    /**
     * Default constructor.
     */
    @Deprecated
    public AbstractWorkstream() {
    }

    /**
     * Creates a new instance.
     */
    public AbstractWorkstream(final ImmutableList<WorkstreamMessage> messages,
            final boolean hasMore) {
        // The list is stored as given; being an ImmutableList, it cannot be changed afterwards by
        // the caller or by this class.
        _messages = messages;
        _hasMore = hasMore;
    }

    @Nonnull
    public ImmutableList<WorkstreamMessage> getMessages() {
        return _messages;
    }

    public boolean hasMore() {
        return _hasMore;
    }

    @Nonnull
    protected MoreObjects.ToStringHelper getToStringHelper() {
        // Reports only the list size, not the messages, so a workstream of 25 messages prints
        // messages=25, and an unset list prints null instead of failing.
        return MoreObjects.toStringHelper(this)
                .add("messages",
                        _messages == null ? null : Integer.valueOf(_messages
                                .size())).add("hasMore", _hasMore);
    }

    @Override
    public String toString() {
        return getToStringHelper().toString();
    }
}
