/*
 * Validated input for creating a section: name, pinned-only flag, order and the channel ids to
 * add. The constructor checks its input before assigning any field, so every instance has a
 * non-empty name and at least one channel id.
 */
package de.braretix.onx.newszoom.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NewsZoomSectionCreateModel {

    private final String _name;
    private final boolean _showOnlyPinned;
    private final int _order;
    private final ImmutableSet<ItemId> _channelIdsToAdd;

    public NewsZoomSectionCreateModel(
        String name, boolean showOnlyPinned, int order, ImmutableSet<ItemId> channelIdsToAdd) {
        // An empty name fails with IllegalArgumentException, while a name of only spaces passes
        // because only emptiness is tested; a null name throws a NullPointerException from the
        // isEmpty call.
        Preconditions.checkArgument(!name.isEmpty(), "Section name must not be empty");
        // An empty channel set is rejected with IllegalArgumentException, so a new section always
        // starts with one or more channels.
        Preconditions.checkArgument(
            !channelIdsToAdd.isEmpty(), "Section must contain at least one channel");
        _name = name;
        _showOnlyPinned = showOnlyPinned;
        _order = order;
        _channelIdsToAdd = ImmutableSet.copyOf(channelIdsToAdd);
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    public boolean isShowOnlyPinned() {
        return _showOnlyPinned;
    }

    public int getOrder() {
        return _order;
    }

    @Nonnull
    public ImmutableSet<ItemId> getChannelIdsToAdd() {
        return _channelIdsToAdd;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("name", _name)
            .add("showOnlyPinned", _showOnlyPinned)
            .add("order", _order)
            .add("channelIdsToAdd", _channelIdsToAdd)
            .toString();
    }

}
