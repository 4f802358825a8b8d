package de.braretix.app.search.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Settings the search client needs: the ids of the search providers, and the id of the context
 * filter the client must hide (null when every filter is shown).
 */
@ParametersAreNonnullByDefault
public class SearchSettings
{
	private final ImmutableSet<String> _searchProviders;
	private final String _invisibleContextFilterId;

	@JsonCreator
	public SearchSettings(
		@JsonProperty(value = "searchProviders", required = true) ImmutableSet<String> searchProviders,
		@JsonProperty(value = "invisibleContextFilterId", required = false) @Nullable String invisibleContextFilterId)
	{
		_searchProviders = searchProviders;
		_invisibleContextFilterId = invisibleContextFilterId;
	}

	@Nonnull
	public ImmutableSet<String> getSearchProviders()
	{
		return _searchProviders;
	}

	@CheckForNull
	public String getInvisibleContextFilterId()
	{
		return _invisibleContextFilterId;
	}

	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(getClass())
			.add("searchProviders", _searchProviders)
			.add("invisibleContextFilterId", _invisibleContextFilterId)
			.toString();
	}
}
