/*
 * Holds the text-box filter setup for suggestions in final fields: a required default filter id,
 * an optional person default id, and a map from filter ids to their models, with a constructor
 * Jackson uses for deserialization.
 */
package de.braretix.app.search.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterId;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterModel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Parameters count as non-null unless marked otherwise, so only personDefaultFilter may be null.
 */
@ParametersAreNonnullByDefault
public class SuggestFilterInfo
{
	private final SearchTextBoxFilterId _defaultFilter;
	private final SearchTextBoxFilterId _personDefaultFilter;
	private final ImmutableMap<SearchTextBoxFilterId, SearchTextBoxFilterModel> _filters;

	@JsonCreator
	public SuggestFilterInfo(
		@Nonnull SearchTextBoxFilterId defaultFilter,
		@Nullable SearchTextBoxFilterId personDefaultFilter,
		@Nonnull ImmutableMap<SearchTextBoxFilterId, SearchTextBoxFilterModel> filters)
	{
		super();
		// Nullness annotations are not checked at runtime, so a null argument here is stored
		// without error.
		_defaultFilter = defaultFilter;
		// May be null. It is stored as given, with no fallback to defaultFilter.
		_personDefaultFilter = personDefaultFilter;
		_filters = filters;
	}

	@Nonnull
	public SearchTextBoxFilterId getDefaultFilter()
	{
		return _defaultFilter;
	}

	@Nullable
	public SearchTextBoxFilterId getPersonDefaultFilter()
	{
		return _personDefaultFilter;
	}

	@Nonnull
	public ImmutableMap<SearchTextBoxFilterId, SearchTextBoxFilterModel> getFilters()
	{
		// The stored map is returned as is; because it is an ImmutableMap, callers cannot change
		// it.
		return _filters;
	}

	@Override
	public String toString()
	{
		// Prints only the number of filters, not the entries. A null map prints as null.
		return MoreObjects.toStringHelper(this)
			.add("defaultFilter", _defaultFilter)
			.add("personDefaultFilter", _personDefaultFilter)
			.add("filters", _filters == null ? null : _filters.size())
			.toString();
	}
}
