package de.braretix.onx.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.ItemId;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A change of an item that is queued for the update event processors (e.g. the search index).
 * Two events are equal if they are of the same kind and refer to the same item, so collecting
 * events in a set drops repeated changes.
 *
 * @param <I> the type of the changed item's id
 */
@ParametersAreNonnullByDefault
public abstract class UpdateEvent<I extends ItemId> {

    private final I _itemId;

    protected UpdateEvent(final I itemId) {
        _itemId = Objects.requireNonNull(itemId, "itemId");
    }

    @Nonnull
    public I getItemId() {
        return _itemId;
    }

    /**
     * Double dispatch to the visitor method of this kind of event.
     */
    @Nonnull
    public abstract <T> T accept(UpdateEventVisitor<T> visitor);

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        return _itemId.equals(((UpdateEvent<?>) obj)._itemId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), _itemId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("itemId", _itemId).toString();
    }
}
