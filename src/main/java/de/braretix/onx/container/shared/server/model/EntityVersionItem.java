/*
 * Wraps an EntityVersion as an Item whose id is the version id, whose parent id is the owning
 * entity's id, and which has no module type. FROM_ENTITY_VERSION maps versions to items, and
 * accept calls the visitor's EntityVersionItem overload.
 */
package de.braretix.onx.container.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;

public class EntityVersionItem extends AbstractItem<EntityVersionId>
{
    public static final Function<EntityVersion, EntityVersionItem> FROM_ENTITY_VERSION =
        new NullPermeableFunction<EntityVersion, EntityVersionItem>()
        {
            @Override
            protected EntityVersionItem applySafe(final EntityVersion input)
            {
                return new EntityVersionItem(input);
            }
        };
    private final EntityVersion _version;

    public EntityVersionItem(@Nonnull final EntityVersion version)
    {
        // The version id and entity id are read once here and held by AbstractItem, so getId and
        // getParentId return those values and do not query the version again.
        super(null, version.getId(), version.getEntityId());
        _version = version;
    }

    @Override
    public <T> T accept(final ItemVisitor<T> v)
    {
        return v.visit(this);
    }

    @Nonnull
    public EntityVersion getVersion()
    {
        return _version;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this) //
                .add("version", _version) //
                .toString();
    }
}
