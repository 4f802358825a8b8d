/*
 * Extends a plain link with the id of the entity it points to, keeping text, href and target in
 * the parent and appending the entity id to the parent's toString fields.
 */
package de.braretix.onx.common.shared.model;

import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityLink extends Link {

	private static final long serialVersionUID = 1L;

	private EntityId _entityId;

	@Deprecated
	public EntityLink() {
		// for serialization
	}

	public EntityLink(@Nullable final String text,
	                  @Nullable final String href,
	                  final EntityId entityId) {
		super(text, href);
		_entityId = entityId;
	}

	public void setEntityId(final EntityId entityId) {
		_entityId = entityId;
	}

	/**
	 * Null only for an instance made by the serialization constructor until setEntityId or
	 * deserialization fills it.
	 */
	@Nonnull
	public EntityId getEntityId() {
		return _entityId;
	}

	@Override
	public String toString() {
		return superToStringHelper()
				.add("entityId", _entityId)
				.toString();
	}
}
