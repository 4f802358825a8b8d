/*
 * Snapshots a DBEntity for bean validation. The constructor reads the entity's type and maps each
 * of its dynamic attributes to a validation model tied to that type.
 * ValidEntityWithAttributesConstraint checks the object as a whole, and @Valid on the list getter
 * makes the validator also check each model in the list.
 */
package de.braretix.onx.container.shared.server.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.server.model.validation.EntityDynamicAttributeValidationModel;
import de.braretix.onx.container.server.model.validation.constraint.ValidEntityWithAttributesConstraint;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;

import javax.annotation.Nonnull;
import jakarta.validation.Valid;

@ValidEntityWithAttributesConstraint
public class EntityWithDynamicAttributes
{
    private final EntityType _type;
    /**
     * toList copies the models into an ImmutableList at construction, so later changes to the
     * entity's attribute collection are not seen here.
     */
    private final ImmutableList<EntityDynamicAttributeValidationModel> _dynamicAttributes;

    public EntityWithDynamicAttributes(final DBEntity entity)
    {
        // The type must be assigned first, because the transform below builds its validation
        // models for that type. The entity must be non-null.
        _type = entity.getType();

        // @formatter:off
        _dynamicAttributes =
            FluentIterable
                .from(entity.getDynamicAttributes())
                .transform(EntityDynamicAttributeValidationModel.validationModelFunctionForType(_type))
            .toList();
        // @formatter:on
    }

    @Nonnull
    public EntityType getType()
    {
        return _type;
    }

    @Valid
    @Nonnull
    public ImmutableList<EntityDynamicAttributeValidationModel> getDynamicAttributes()
    {
        return _dynamicAttributes;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this) //
                .add("type", _type) //
                .add("dynamicAttributes", _dynamicAttributes) //
                .toString();
    }
}
