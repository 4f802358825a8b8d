/*
 * Single-method contract for publishing all roles in one call.
 */
package de.braretix.onx.authorization.business;

public interface JustRolesPublisher {

  void publishAllRoles();

}
