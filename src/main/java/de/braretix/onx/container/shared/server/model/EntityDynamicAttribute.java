package de.braretix.onx.container.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.IEntityDynamicAttribute;

import javax.annotation.Nonnull;

/**
 * Immutable implementation of {@link IEntityDynamicAttribute} for use in
 * {@link de.braretix.onx.container.shared.model.db.DBEntity}
 */
public class EntityDynamicAttribute implements IEntityDynamicAttribute
{
    /**
     * Guava adapter from the interface to this immutable class. Null input yields null instead of
     * throwing, so sequences may contain null entries.
     */
    public final static Function<IEntityDynamicAttribute, EntityDynamicAttribute> FROM_INTERFACE =
        new Function<IEntityDynamicAttribute, EntityDynamicAttribute>()
        {
            @Override
            public EntityDynamicAttribute apply(final IEntityDynamicAttribute origin)
            {
                return origin != null ? new EntityDynamicAttribute(origin) : null;
            }
        };

    private final EntityId _entityId;
    private final DynamicAttributeId _attributeId;
    private final ImmutableList<String> _values;

    /**
     * Creates a new instance from the supplied values
     *
     * @param entityId the {@link EntityId entity} this attribute belongs to
     * @param attributeId the {@link DynamicAttributeId id} of the attribute
     * @param values a non {@code null} list of values
     */
    public EntityDynamicAttribute(@Nonnull final EntityId entityId, @Nonnull final DynamicAttributeId attributeId,
            @Nonnull final ImmutableList<String> values)
    {
        // All three values are stored as given. The values parameter is an ImmutableList, so the
        // list cannot change after construction.
        _entityId = entityId;
        _attributeId = attributeId;
        _values = values;
    }

    /**
     * Creates an immutable instance by copying the values from the supplied instance
     *
     * @param origin the non {@code null} instance to copy
     */
    public EntityDynamicAttribute(@Nonnull final IEntityDynamicAttribute origin)
    {
        _entityId = origin.getEntityId();
        _attributeId = origin.getAttributeId();
        // The origin's list reference is stored without copying it. Its ImmutableList type keeps
        // this instance unchangeable even if the origin is replaced.
        _values = origin.getValues();
    }

    @Override
    public EntityId getEntityId()
    {
        return _entityId;
    }

    @Override
    public DynamicAttributeId getAttributeId()
    {
        return _attributeId;
    }

    @Override
    public ImmutableList<String> getValues()
    {
        return _values;
    }

    @Override
    public String toString()
    {
        // Only the number of values is logged, not their contents. A null list is tolerated here
        // even though both constructors expect one.
        return MoreObjects.toStringHelper(this) //
                .add("entityId", _entityId) //
                .add("attributeId", _attributeId) //
                .add("values", _values == null ? null : _values.size()) //
                .toString();
    }
}
