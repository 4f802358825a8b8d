/*
 * Converts a role of this module into the permission service's Role type; the result is declared
 * non-null.
 */
package de.braretix.onx.authorization.business;

import de.braretix.permission.client.model.Role;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PermissionRole {
  @Nonnull
  Role asPermissionRole();
}
