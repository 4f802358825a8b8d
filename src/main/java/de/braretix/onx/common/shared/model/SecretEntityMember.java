/*
 * A single-instance enum marks membership of a secret entity, and visitors handle it through their
 * no-argument visit overload.
 */
package de.braretix.onx.common.shared.model;

import de.braretix.onx.container.shared.model.EntityMemberVisitor;
import de.braretix.onx.container.shared.model.EntityMembership;

/**
 * membership of a secret entity.
 */
public enum SecretEntityMember implements EntityMembership {
	INSTANCE ;

	/** {@inheritDoc} */
	@Override
	public <T> T accept(final EntityMemberVisitor<T> visitor) {

		return visitor.visit();
	}
}
