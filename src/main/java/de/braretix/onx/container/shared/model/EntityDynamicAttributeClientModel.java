/*
 * An immutable value holding one entity's values for one dynamic attribute; all three fields are
 * set in the constructor and there are no setters. equals, hashCode and toString all use the same
 * three fields, so instances work as map keys and set members.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * The values of one dynamic attribute on one entity, as sent to the client.
 */
public class EntityDynamicAttributeClientModel implements IEntityDynamicAttribute, Serializable {

	private static final long serialVersionUID = 1L;

	private EntityId _entityId;

	private DynamicAttributeId _attributeId;

	private ImmutableList<String> _values;

	/**
	 * For serialization only.
	 */
	@Deprecated
	public EntityDynamicAttributeClientModel() {
	}

	public EntityDynamicAttributeClientModel(@Nonnull final EntityId entityId, @Nonnull final DynamicAttributeId attributeId,
			@Nonnull final ImmutableList<String> values) {
		_entityId = entityId;
		_attributeId = attributeId;
		_values = values;
	}

	@Override
	public EntityId getEntityId() {
		return _entityId;
	}

	@Override
	public DynamicAttributeId getAttributeId() {
		return _attributeId;
	}

	@Override
	public ImmutableList<String> getValues() {
		return _values;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// Uses instanceof rather than a class check, so a subclass instance can equal this one.
		if (!(obj instanceof EntityDynamicAttributeClientModel)) {
			return false;
		}
		final EntityDynamicAttributeClientModel other = (EntityDynamicAttributeClientModel) obj;
		// Objects.equal is null-safe, which matters for instances left by the serialization
		// constructor. The values are compared as lists, so order counts: [a, b] and [b, a]
		// differ.
		return Objects.equal(_entityId, other._entityId) && Objects.equal(_attributeId, other._attributeId)
				&& Objects.equal(_values, other._values);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(_entityId, _attributeId, _values);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("entityId", _entityId).add("attributeId", _attributeId)
				.add("values", _values).toString();
	}
}
