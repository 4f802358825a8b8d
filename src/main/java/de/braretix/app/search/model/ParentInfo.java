package de.braretix.app.search.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An entity a suggested item is linked to (for example the space a document lies in): its id and
 * its name.
 */
@ParametersAreNonnullByDefault
public class ParentInfo
{
	private final ItemId _id;
	private final String _name;

	@JsonCreator
	public ParentInfo(
		@JsonProperty(value = "id", required = true) ItemId id,
		@JsonProperty(value = "name", required = false) @Nullable String name)
	{
		_id = id;
		_name = name;
	}

	@Nonnull
	public ItemId getId()
	{
		return _id;
	}

	@CheckForNull
	public String getName()
	{
		return _name;
	}

	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(getClass())
			.add("id", _id)
			.add("name", _name)
			.toString();
	}
}
