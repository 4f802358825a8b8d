/*
 * Gives access to a member workflow for types that carry one; the result is declared non-null.
 */
package de.braretix.onx.container.shared.model;

import javax.annotation.Nonnull;

public interface WithMemberWorkflow {

	@Nonnull
	EntityMemberWorkflow getMemberWorkflow();

}
