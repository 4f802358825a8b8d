/*
 * A role that dispatches to its RoleVisitor case through accept.
 */
package de.braretix.onx.authorization.business;

import de.braretix.onx.common.shared.model.Role;

import javax.annotation.Nonnull;

public interface StaticRole extends Role {

    @Nonnull
    <T> T accept(@Nonnull final Role.RoleVisitor<T> visitor);

}
