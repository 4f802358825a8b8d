/*
 * Immutable description of one component allowed on an entity type: where the component sits, its
 * default order and visibility, and its configuration options. Besides plain getters, it can turn
 * its options into a set of authority models. toString prints the fields as unnamed values in
 * declaration order.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.base.MoreObjects;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.configfile.parser.ConfOption;
import de.braretix.onx.common.business.configfile.parser.ConfOptionsFor;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.ComponentPosition;

import javax.annotation.Nonnull;

public class EntityTypeAllowedComponent {

    private final ComponentType _componentType;
    private final ComponentPosition _position;
    private final int _defaultOrder;
    private final ConfOptionsFor _options;
    private final boolean _defaultVisible;

    public EntityTypeAllowedComponent(@Nonnull final ComponentType componentType,
            @Nonnull final ComponentPosition position, final int defaultOrder, @Nonnull final ConfOptionsFor options,
            final boolean defaultVisible) {
        super();
        _componentType = componentType;
        _position = position;
        _defaultOrder = defaultOrder;
        _options = options;
        _defaultVisible = defaultVisible;
    }

    @Nonnull
    public ComponentType getComponentType() {
        return _componentType;
    }

    @Nonnull
    public ComponentPosition getPosition() {
        return _position;
    }

    public int getDefaultOrder() {
        return _defaultOrder;
    }

    public boolean isDefaultVisible() {
        return _defaultVisible;
    }

    @Nonnull
    public ConfOptionsFor getOptions() {
        return _options;
    }

    /**
     * Maps each option value through ConfOption.GET_AUTHORITY_MODEL into a set. Options that yield
     * equal authority models collapse into one entry, and an empty options map gives an empty set.
     */
    @Nonnull
    public ImmutableSet<AuthorityModel> getOptionsAsAuthorityModels() {
        return FluentIterable.from(_options.getOptions().values()).transform(ConfOption.GET_AUTHORITY_MODEL).toSet();
    }

    @Override
    public String toString() {
        // Values appear without field names, in the order componentType, position, defaultOrder,
        // options, defaultVisible.
        return MoreObjects.toStringHelper(this).addValue(_componentType).addValue(_position).addValue(_defaultOrder)
                .addValue(_options).addValue(_defaultVisible).toString();
    }
}
