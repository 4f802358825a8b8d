/*
 * Wraps a DBEntity as an Item that is keyed by the entity's own id and has no parent and no module
 * type. FROM_DBENTITY, of and TO_DBENTITY convert between the two forms and map null to null, so
 * they can be applied to collections that hold nulls. accept calls the visitor's EntityItem
 * overload.
 */
package de.braretix.onx.container.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.db.DBEntity;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents an entity item.
 */
public final class EntityItem implements Item<EntityId>
{
    public static final Function<DBEntity, EntityItem> FROM_DBENTITY = new Function<DBEntity, EntityItem>()
    {
        @Override
        public EntityItem apply(final DBEntity input)
        {
            return input != null ? new EntityItem(input) : null;
        }
    };

    public static final Function<EntityItem, DBEntity> TO_DBENTITY = new Function<EntityItem, DBEntity>()
    {
        @Override
        public DBEntity apply(final EntityItem input)
        {
            return input != null ? input.getEntity() : null;
        }
    };

    private final DBEntity _entity;

    public EntityItem(@Nonnull final DBEntity entity)
    {
        _entity = entity;
    }

    /**
     * This is the null-tolerant factory: a null entity yields null, whereas the constructor
     * expects a non-null entity.
     */
    @CheckForNull
    public static EntityItem of(@Nullable final DBEntity entity)
    {
        return entity != null ? new EntityItem(entity) : null;
    }

    @Nonnull
    public DBEntity getEntity()
    {
        return _entity;
    }

    @Override
    public EntityId getId()
    {
        // The id is not stored; it is read from the wrapped entity on each call.
        return _entity.getId();
    }

    @Override
    public GlobalId getParentId()
    {
        // The result is always null, so Item.GET_PARENT_ID yields null for every entity item.
        return null;
    }

    @Override
    public ComponentType getModuleType()
    {
        // The result is always null, matching the @CheckForNull contract on Item.getModuleType.
        return null;
    }

    @Override
    public <T> T accept(final ItemVisitor<T> v)
    {
        return v.visit(this);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this) //
                .add("entity", _entity) //
                .toString();
    }
}
