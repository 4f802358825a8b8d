/*
 * Base class for Item implementations that fixes the module type, id and parent id at construction
 * and serves them through final getters. Subclasses pass these three values once through super and
 * cannot change how they are read; toString prints all three.
 */
package de.braretix.onx.container.shared.server.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AbstractItem<I extends ItemId> implements Item<I>
{
    private final ComponentType _moduleType;
    private final I _id;
    private final ItemId _parentId;

    protected AbstractItem(@Nullable final ComponentType moduleType, @Nonnull final I id,
            @Nullable final ItemId parentId)
    {
        _moduleType = moduleType;
        _id = id;
        _parentId = parentId;
    }

    @Override
    public final ComponentType getModuleType()
    {
        return _moduleType;
    }

    @Override
    public final I getId()
    {
        return _id;
    }

    @Override
    public final ItemId getParentId()
    {
        return _parentId;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this) //
                .add("moduleType", _moduleType) //
                .add("id", _id) //
                .add("parentId", _parentId) //
                .toString();
    }
}
