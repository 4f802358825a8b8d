package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;

/**
 * Helferklasse, um diverse Funktionen zu haben, um mit MultiSelectFilters umgehen zu können.
 */
public class MultiSelectSubfilters
{
	/**
	 * Liefert eine Function, mittels der die Werte des Filters aus dem Filter geholt werden können.
	 *
	 * @return Function zum Holen der Filterwerte
	 */
	@Nonnull
	public static <T> Function<MultiSelectSubfilter<T>, ImmutableSet<T>> toSelectedFiltersFunction()
	{
		// A new function is made on each call, because a static constant cannot carry the type
		// parameter T without an unchecked cast.
		return new NullPermeableFunction<MultiSelectSubfilter<T>, ImmutableSet<T>>()
		{

			@Override
			protected ImmutableSet<T> applySafe(final MultiSelectSubfilter<T> input)
			{
				return input.getFilterValues();
			}
		};
	}

}
