/*
 * Update event keyed by the id of the item whose comments changed. `accept` sends it to the
 * visitor's `visitCommentParentUpdate`, so visitors handle it apart from other update events.
 */
package de.braretix.onx.events;

import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The comments of an item changed.
 */
@ParametersAreNonnullByDefault
public class CommentParentUpdateEvent extends UpdateEvent<ItemId> {

    public CommentParentUpdateEvent(final ItemId itemId) {
        super(itemId);
    }

    @Override
    public <T> T accept(final UpdateEventVisitor<T> visitor) {
        return visitor.visitCommentParentUpdate(this);
    }

}
