/*
 * Serializable value that gives a create-entity menu the entity types that may be created and,
 * optionally, an entity to preselect.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MenuCreateEntityInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private ImmutableSet<EntityType> _allowedEntityTypes;

    private EntityId _defaultEntityId;

    /**
     * Leaves both fields null, so isEmpty needs the set to be filled some other way before it is
     * called.
     */
    @Deprecated
    public MenuCreateEntityInfo()
    {
    }

    public MenuCreateEntityInfo(
        final ImmutableSet<EntityType> allowedEntityTypes,
        @Nullable final EntityId defaultEntityId)
    {
        this._allowedEntityTypes = allowedEntityTypes;
        this._defaultEntityId = defaultEntityId;
    }

    @Nonnull
    public ImmutableSet<EntityType> getAllowedEntityTypes()
    {
        return this._allowedEntityTypes;
    }

    @CheckForNull
    public EntityId getDefaultEntityId()
    {
        return this._defaultEntityId;
    }

    /**
     * True when no entity type is allowed, whether or not a default entity id is set.
     */
    public boolean isEmpty()
    {
        return this._allowedEntityTypes.isEmpty();
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("allowedEntityTypes", this._allowedEntityTypes)
                .add("defaultEntityId", this._defaultEntityId)
                .toString();
    }

}
