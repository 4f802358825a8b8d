/*
 * Holds one search suggestion as a set of final fields that Jackson fills from JSON through the
 * annotated constructor and that callers read back through plain getters. The four fields without
 * @Nullable carry the item's identity and display name, and the rest are optional extras for
 * rendering. toString prints every field for logging.
 */
package de.braretix.app.search.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.ItemId;

import java.util.Date;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SuggestTeaser
{
	private final ItemId _id;
	private final String _type;
	private final String _name;
	private final String _imageUrl;
	private final String _htmlHighlightedName;
	private final String _icon;
	private final String _mimeType;
	private final boolean _blocked;
	private final boolean _active;
	private final List<ParentInfo> _parents;
	private final Date _modifyDate;

	/**
	 * Jackson matches each JSON property to a parameter by name, and with default settings a
	 * missing optional property gives null, or false for the two booleans.
	 */
	@JsonCreator
	public SuggestTeaser(
		@JsonProperty("id") ItemId id,
		@JsonProperty("type") String type,
		@JsonProperty("name") String name,
		@JsonProperty("htmlHighlightedName") String htmlHighlightedName,
		@JsonProperty(value = "imageUrl", required = false) @Nullable String imageUrl,
		@JsonProperty(value = "icon", required = false) @Nullable String icon,
		@JsonProperty(value = "mimeType", required = false) @Nullable String mimeType,
		@JsonProperty(value = "parents", required = false) @Nullable List<ParentInfo> parents,
		@JsonProperty(value = "modifyDate", required = false) @Nullable Date modifyDate,
		@JsonProperty(value = "blocked", required = false) boolean blocked,
		@JsonProperty(value = "active", required = false) boolean active)
	{
		super();
		_id = id;
		_type = type;
		_name = name;
		_imageUrl = imageUrl;
		_htmlHighlightedName = htmlHighlightedName;
		_icon = icon;
		_mimeType = mimeType;
		_parents = parents;
		_modifyDate = modifyDate;
		_blocked = blocked;
		_active = active;
	}

	@Nonnull
	public ItemId getId()
	{
		return _id;
	}

	@Nonnull
	public String getType()
	{
		return _type;
	}

	@Nonnull
	public String getName()
	{
		return _name;
	}

	@CheckForNull
	public String getImageUrl()
	{
		return _imageUrl;
	}

	@Nonnull
	public String getHtmlHighlightedName()
	{
		return _htmlHighlightedName;
	}

	/**
	 * This getter can return null because the constructor accepts a null icon, even though it
	 * carries no nullness annotation.
	 */
	public String getIcon()
	{
		return _icon;
	}

	public String getMimeType()
	{
		return _mimeType;
	}

	@CheckForNull
	public List<ParentInfo> getParents()
	{
		return _parents;
	}

	@CheckForNull
	public Date getModifyDate()
	{
		return _modifyDate;
	}

	/**
	 * With the get prefix, Jackson's default naming still writes this value as "blocked", matching
	 * the creator property.
	 */
	public boolean getBlocked()
	{
		return _blocked;
	}

	public boolean getActive()
	{
		return _active;
	}

	@Override
	public String toString()
	{
		// omitNullValues is not called, so absent optional fields still appear, printed as null.
		return MoreObjects.toStringHelper(this)
			.add("id", _id)
			.add("type", _type)
			.add("name", _name)
			.add("htmlHighlightedName", _htmlHighlightedName)
			.add("imageUrl", _imageUrl)
			.add("icon", _icon)
			.add("mimeType", _mimeType)
			.add("parents", _parents)
			.add("modifyDate", _modifyDate)
			.add("blocked", _blocked)
			.add("active", _active)
			.toString();
	}
}
