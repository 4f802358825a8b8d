/*
 * Typed UUID identifier for a stored SCIM user resource; random() builds a new one from a random
 * UUID.
 */
package de.braretix.onx.scim.persistence.model;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedId;

import java.util.UUID;

public final class ScimUserResourceId extends AbstractUUIDBasedId {

	private static final long serialVersionUID = 1L;

	public ScimUserResourceId(final UUID id) {
		super(id);
	}

	public static ScimUserResourceId random() {
		return new ScimUserResourceId(UUID.randomUUID());
	}

}
