package de.braretix.onx.container.shared.model;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Represents the membership to an entity.
 */
@ParametersAreNonnullByDefault
public interface EntityMembership extends Serializable {

	/**
	 * Accepts the visitor with a specific {@link EntityMemberWorkflow}.
	 *
	 * @param <T>
	 *            the visitor responseType.
	 * @param thatVisitor
	 *            the visitor.
	 * @return the visitor response.
	 */
	@Nonnull
	public <T> T accept(EntityMemberVisitor<T> thatVisitor);

}
