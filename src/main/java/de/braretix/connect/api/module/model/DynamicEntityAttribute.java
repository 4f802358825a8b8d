/*
 * Immutable, serializable value of one dynamic attribute of an entity: an id, its string values,
 * the entity type, a value type and any person teasers. The constructor stores every argument as
 * given except the entity type, which it keeps only as its name.
 */
package de.braretix.connect.api.module.model;

import com.google.common.collect.ImmutableList;

import de.braretix.api.connect.person.model.PersonTeaser;
import de.braretix.onx.container.shared.model.EntityType;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DynamicEntityAttribute
	implements Serializable
{

	private static final long serialVersionUID = 1L;

	private final String _attributeId;

	private final ImmutableList<String> _values;

	private final String _entityType;

	private final DynamicEntityAttributeType _valueType;

	private final ImmutableList<PersonTeaser> _personTeasers;

	public DynamicEntityAttribute(
		final String attributeId,
		final ImmutableList<String> values,
		final EntityType entityType,
		final DynamicEntityAttributeType valueType,
		final ImmutableList<PersonTeaser> personTeasers)
	{
		this._attributeId = attributeId;
		this._values = values;
		this._valueType = valueType;
		// Stored as the name string rather than the EntityType, so getEntityType returns that
		// name. A null entityType throws a NullPointerException here.
		this._entityType = entityType.getName();
		this._personTeasers = personTeasers;
	}

	@Nonnull
	public String getAttributeId()
	{
		return this._attributeId;
	}

	@Nonnull
	public ImmutableList<String> getValues()
	{
		return this._values;
	}

	@Nonnull
	public String getEntityType()
	{
		return this._entityType;
	}

	@Nonnull
	public DynamicEntityAttributeType getValueType()
	{
		return this._valueType;
	}

	@Nonnull
	public ImmutableList<PersonTeaser> getPersonTeasers()
	{
		return this._personTeasers;
	}

}
