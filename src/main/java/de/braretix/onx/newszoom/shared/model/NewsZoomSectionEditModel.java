/*
 * Validated input for changing an existing section: the SectionId of the section to edit, new
 * name, pinned-only flag, order and channel ids to add. The constructor applies the same checks as
 * the create model before assigning fields. NewsZoomSection's second constructor reads id, name,
 * flag and order from it and adds the tenant separately.
 */
package de.braretix.onx.newszoom.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NewsZoomSectionEditModel {

    private final SectionId _id;
    private final String _name;
    private final boolean _showOnlyPinned;
    private final int _order;
    private final ImmutableSet<ItemId> _channelIdsToAdd;

    public NewsZoomSectionEditModel(
        SectionId id, String name, boolean showOnlyPinned, int order,
        ImmutableSet<ItemId> channelIdsToAdd) {
        // Both checks throw IllegalArgumentException: an empty name or an empty channel set cannot
        // form an edit, so an edit always leaves the section with a name and at least one channel
        // to add.
        Preconditions.checkArgument(!name.isEmpty(), "Section name must not be empty");
        Preconditions.checkArgument(!channelIdsToAdd.isEmpty(), "Section must contain at least one channel");
        _id = id;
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

    /**
     * Identifies which existing section the edit applies to; the constructor does not check it.
     */
    @Nonnull
    public SectionId getId() {
        return _id;
    }

    @Nonnull
    public ImmutableSet<ItemId> getChannelIdsToAdd() {
        return _channelIdsToAdd;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("sectionId", _id)
            .add("name", _name)
            .add("showOnlyPinned", _showOnlyPinned)
            .add("order", _order)
            .add("channelIdsToAdd", _channelIdsToAdd)
            .toString();
    }

}
