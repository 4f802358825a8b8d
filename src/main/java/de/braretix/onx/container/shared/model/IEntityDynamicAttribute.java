/*
 * Read-only view of one dynamic attribute on one entity: the entity id, the attribute id and an
 * ordered immutable list of string values. TO_ATTRIBUTE_ID pulls out the attribute id for
 * collection transforms and maps a null element to null.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface IEntityDynamicAttribute {

	public static final Function<IEntityDynamicAttribute, DynamicAttributeId> TO_ATTRIBUTE_ID =
			new Function<IEntityDynamicAttribute, DynamicAttributeId>() {
				@Override
				public DynamicAttributeId apply(@Nullable final IEntityDynamicAttribute attribute) {
					return attribute != null ? attribute.getAttributeId() : null;
				}
			};

	@Nonnull
	public EntityId getEntityId();

	@Nonnull
	public DynamicAttributeId getAttributeId();

	@Nonnull
	public ImmutableList<String> getValues();

}
