/*
 * Stores one dynamic attribute value for an entity: the entity id, the attribute id, the value
 * text and an int position. The full constructor takes both ids as non-null and the value as
 * nullable. The deprecated no-argument constructor leaves the ids and value null and the position
 * 0, to be filled through the setters.
 */
package de.braretix.onx.container.shared.model.db;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DBEntityDynamicAttribute
{
	private EntityId _entityId;
	private DynamicAttributeId _attributeId;
	private String _value;
	/**
	 * Defaults to 0 when the instance is built with the no-argument constructor.
	 */
	private int _position;
	
	@Deprecated
	public DBEntityDynamicAttribute()
	{
	}
	
	public DBEntityDynamicAttribute(@Nonnull final EntityId entityId, @Nonnull final DynamicAttributeId attributeId,
		@Nullable final String value, final int position)
	{
		_entityId = entityId;
		_attributeId = attributeId;
		_value = value;
		_position = position;
	}
	
	@Nonnull
	public EntityId getEntityId()
	{
		return this._entityId;
	}
	
	public void setEntityId(@Nonnull final EntityId entityId)
	{
		this._entityId = entityId;
	}
	
	@Nonnull
	public DynamicAttributeId getAttributeId()
	{
		return _attributeId;
	}
	
	public void setAttributeId(@Nonnull final DynamicAttributeId attributeId)
	{
		this._attributeId = attributeId;
	}
	
	public int getPosition()
	{
		return this._position;
	}
	
	public void setPosition(final int position)
	{
		this._position = position;
	}
	
	/**
	 * Null when the record was built with a null value or with the no-argument constructor and
	 * never set.
	 */
	@CheckForNull
	public String getValue()
	{
		return _value;
	}
	
	public void setValue(@Nonnull final String value)
	{
		this._value = value;
	}
	
	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this)
			.add("entityId", _entityId)
			.add("attributeId", _attributeId)
			.add("value", _value)
			.add("position", _position)
			.toString();
	}
}
