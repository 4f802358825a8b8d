/*
 * Wraps one dynamic attribute of an entity together with the entity type it is checked against, so
 * that bean validation can run on the pair. Validating an instance runs
 * EntityDynamicAttributeValidator, which the class annotation names.
 * validationModelFunctionForType builds these models from raw attributes for one fixed type.
 * TO_ATTRIBUTE_ID maps a model back to its attribute id. Both functions return null for null input
 * instead of throwing.
 */
package de.braretix.onx.container.server.model.validation;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.container.server.model.validation.constraint.EntityDynamicAttributeConstraint;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.IEntityDynamicAttribute;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Model for the entity dynamic attribute bean validation
 *
 */
@EntityDynamicAttributeConstraint
public class EntityDynamicAttributeValidationModel {

    /**
     * A null model yields null, so the function can be applied to lists that may hold nulls.
     */
    public static final Function<EntityDynamicAttributeValidationModel, DynamicAttributeId> TO_ATTRIBUTE_ID =
        new Function<EntityDynamicAttributeValidationModel, DynamicAttributeId>() {

            @Override
            public DynamicAttributeId apply(@Nullable EntityDynamicAttributeValidationModel input) {
                return input != null ? input.getAttributeId() : null;
            }
        };

    private final EntityType _type;

    private final DynamicAttributeId _attributeId;

    /**
     * Taken from origin as an ImmutableList, so its contents cannot change after the model is
     * built.
     */
    private final ImmutableList<String> _values;

    /**
     * Copies the attribute id and the values list out of origin at construction time; the type is
     * not taken from origin, because the caller supplies the entity type the attribute is checked
     * against.
     */
    public EntityDynamicAttributeValidationModel(@Nonnull IEntityDynamicAttribute origin, @Nonnull EntityType type) {
        _type = type;
        _attributeId = origin.getAttributeId();
        _values = origin.getValues();
    }

    @Nonnull
    public EntityType getType() {
        return _type;
    }

    @Nonnull
    public DynamicAttributeId getAttributeId() {
        return _attributeId;
    }

    @Nonnull
    public ImmutableList<String> getValues() {
        return _values;
    }

    @Nonnull
    public static Function<IEntityDynamicAttribute, EntityDynamicAttributeValidationModel> validationModelFunctionForType(
            @Nonnull final EntityType type) {
        // The type passed here is captured once, so every model made by this function is checked
        // against the same entity type.
        return new Function<IEntityDynamicAttribute, EntityDynamicAttributeValidationModel>() {

            @Override
            public EntityDynamicAttributeValidationModel apply(@Nullable IEntityDynamicAttribute input) {
                return (input != null) ? new EntityDynamicAttributeValidationModel(input, type) : null;
            }
        };
    }

    @Override
    public String toString() {
        // Shows only the number of values, not the values themselves: a list of three entries
        // prints as values=3, and a null list prints as null.
        return MoreObjects.toStringHelper(this)
                          .add("type", _type) //$NON-NLS-1$
                          .add("attributeId", _attributeId) //$NON-NLS-1$
                          .add("values", (_values == null) ? null : Integer.valueOf(_values.size())) //$NON-NLS-1$
                          .toString();
    }

}
