/*
 * A Serializable holder pairing a component type with a create flag and a multiset of counts keyed
 * by FilterTypeCountType. TO_COMPONENT_TYPE lets Guava transforms map items to their types.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMultiset;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.searchnew.shared.model.FilterTypeCountType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class OptionsItem implements Serializable {
	
	public static final NullPermeableFunction<OptionsItem, ComponentType> TO_COMPONENT_TYPE = new NullPermeableFunction<OptionsItem, ComponentType>() {

		@Override
		protected ComponentType applySafe(final OptionsItem input) {
			return input.getComponentType();
		}
	};


	private static final long serialVersionUID = 2L;

	private ComponentType _componentType;

	private boolean _mayCreate;

	/**
	 * Read only through getCount; being an immutable multiset, it cannot change after
	 * construction.
	 */
	private ImmutableMultiset<FilterTypeCountType> _counts;

	/**
	 * Leaves every field at its default, so getComponentType returns null on such an instance.
	 */
	@Deprecated
	public OptionsItem() {
	}

	public OptionsItem(final ComponentType componentType, final boolean mayCreate,
			final ImmutableMultiset<FilterTypeCountType> counts) {
		this._componentType = componentType;
		this._mayCreate = mayCreate;
		this._counts = counts;
	}

	public boolean isMayCreate() {
		return _mayCreate;
	}

	/**
	 * Returns 0 for a type absent from the multiset. On an instance built with the no-argument
	 * constructor, _counts is null and this throws NullPointerException.
	 */
	public int getCount(final FilterTypeCountType type) {
		return _counts.count(type);
	}

	@Nonnull
	public ComponentType getComponentType() {
		return _componentType;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("componentType", _componentType)
				.add("mayCreate", _mayCreate)
				.add("counts", _counts)
				.toString();
	}


}
