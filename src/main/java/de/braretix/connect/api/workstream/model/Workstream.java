/*
 * Immutable value for one page of a workstream: its id, the messages of the page, whether more
 * follow, the actions the viewer may take and its title. The constructor copies the message list
 * and action set into Guava immutable collections, so later changes to the caller's collections do
 * not reach this object and the getters return read-only views.
 */
package de.braretix.connect.api.workstream.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.common.model.Action;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * One page of the messages of a workstream, whether more follow, what the viewer may do in it and
 * its title (the entity name, or empty).
 */
@ParametersAreNonnullByDefault
public class Workstream {

    private final ItemId _id;
    private final List<WorkstreamMessage> _messages;
    private final boolean _hasMore;
    private final Set<Action> _may;
    private final String _title;


    public Workstream(ItemId id, List<WorkstreamMessage> messages, boolean hasMore, Set<Action> may, String title) {
        this._id = id;
        // ImmutableList.copyOf keeps the given order and throws NullPointerException on a null
        // element.
        this._messages = ImmutableList.copyOf(messages);
        this._hasMore = hasMore;
        this._may = ImmutableSet.copyOf(may);
        this._title = title;
    }


    @Nonnull
    public ItemId getId() {
        return _id;
    }


    @Nonnull
    public List<WorkstreamMessage> getMessages() {
        return _messages;
    }


    public boolean isHasMore() {
        return _hasMore;
    }


    @Nonnull
    public Set<Action> getMay() {
        return _may;
    }


    @Nonnull
    public String getTitle() {
        return _title;
    }

}
