/*
 * Holds the string values entered for one dynamic attribute, keyed by its id, and converts between
 * this edit form and the entity-side attribute types. FROM_ENTITY_DYNAMIC_ATTRIBUTE reads an
 * IEntityDynamicAttribute into an edit model, while createToClientModelFunction goes the other way
 * and attaches the owning entity's id. Both functions map null to null.
 */
package de.braretix.onx.common.shared.model.attributes;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.EntityDynamicAttributeClientModel;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.IEntityDynamicAttribute;
import de.braretix.onx.container.shared.model.Identifiable;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DynamicAttributeEditModel implements Serializable, Identifiable<DynamicAttributeId> {
    public static final Function<IEntityDynamicAttribute, DynamicAttributeEditModel> FROM_ENTITY_DYNAMIC_ATTRIBUTE = new Function<IEntityDynamicAttribute, DynamicAttributeEditModel>() {

        @Override
        public DynamicAttributeEditModel apply(@Nullable IEntityDynamicAttribute input) {
            return input != null ? new DynamicAttributeEditModel(input.getAttributeId(), input.getValues()) : null;
        }
    };

    private static final long serialVersionUID = 1L;

    private DynamicAttributeId _id;

    private ImmutableList<String> _values;

    @Deprecated
    public DynamicAttributeEditModel() {
    }

    public DynamicAttributeEditModel(@Nonnull DynamicAttributeId id, @Nonnull ImmutableList<String> values) {
        _id = id;
        _values = values;
    }

    @Override
    @Nonnull
    public DynamicAttributeId getId() {
        return _id;
    }

    @Nonnull
    public ImmutableList<String> getValues() {
        // After the no-argument constructor the values are null, so an empty list is returned and
        // callers never receive null.
        return _values != null ? _values : ImmutableList.<String> of();
    }

    @Override
    public String toString() {
        // Prints only the number of values, not their content, or null when values were never set.
        return MoreObjects.toStringHelper(this).add("id", _id).add("values", _values == null ? null : _values.size())
                .toString();
    }

    /**
     * The entity id is captured once, so every model mapped by the returned function is tied to
     * that same entity.
     */
    public static Function<DynamicAttributeEditModel, EntityDynamicAttributeClientModel> createToClientModelFunction(
            @Nonnull final EntityId entityId) {
        return new Function<DynamicAttributeEditModel, EntityDynamicAttributeClientModel>() {

            @Override
            public EntityDynamicAttributeClientModel apply(@Nullable DynamicAttributeEditModel input) {
                return input != null ? new EntityDynamicAttributeClientModel(entityId, input.getId(), input.getValues())
                        : null;
            }
        };
    }
}
