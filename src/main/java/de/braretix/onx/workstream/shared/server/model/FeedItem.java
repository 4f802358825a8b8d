/*
 * Wraps a FeedId as a container Item so feeds can go through item visitors; the item holds only
 * that id, and accept passes the item back to the visitor's visit overload for FeedItem.
 */
package de.braretix.onx.workstream.shared.server.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.workstream.shared.model.FeedId;

import javax.annotation.Nonnull;

public class FeedItem implements Item<FeedId> {

    private final FeedId _feedId;

    public FeedItem(@Nonnull final FeedId feedId) {
        _feedId = feedId;
    }

    public FeedId getId() {
        return _feedId;
    }

    /**
     * A feed item reports no parent and, below, no module type; callers get null for both rather
     * than a value.
     */
    public ItemId getParentId() {
        return null;
    }

    public ComponentType getModuleType() {
        return null;
    }

    public <T> T accept(
        @Nonnull
        final ItemVisitor<T> v) {
        return v.visit(this);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("feedId", _feedId).toString();
    }
}
