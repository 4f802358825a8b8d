package de.braretix.onx.searchnew.shared.model;

import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Filter, bei dem mehr als ein Wert aus einer möglichen Liste von Werten ins Resultat einfließen soll.
 *
 * @param <T>Typ, dessen Werte zum Filtern in Frage kommen
 */
public interface MultiSelectSubfilter<T> extends SubFilter
{
	/**
	 * Liefert eine Liste von Objekten, die als Filterwerte in Frage kommen.
	 *
	 * @return Liste von Werten des Filters
	 */
	@Nonnull
	ImmutableSet<T> getFilterValues();
}
