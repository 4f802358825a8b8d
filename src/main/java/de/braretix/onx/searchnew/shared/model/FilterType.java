/*
 * Common contract for search filter types. Each has a name and a Type, and a visitor dispatch that
 * must return a non-null result.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Predicate;

import de.braretix.onx.common.shared.model.Type;

import java.io.Serializable;

import javax.annotation.Nonnull;

public interface FilterType extends Serializable
{
	/**
	 * True only for EntityFilterType instances. A null input gives false, because instanceof is
	 * false for null.
	 */
	public static Predicate<FilterType> IS_ENTITY_TYPE = new Predicate<FilterType>()
	{
		@Override
		public boolean apply(final FilterType input)
		{
			return input instanceof EntityFilterType;
		}
	};

	@Nonnull
	String getName();

	@Nonnull
	Type getType();

	@Nonnull
	<T> T accept(@Nonnull FilterTypeVisitor<T> visitor);

}
