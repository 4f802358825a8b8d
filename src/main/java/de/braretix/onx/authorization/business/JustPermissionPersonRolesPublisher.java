package de.braretix.onx.authorization.business;

/**
 * Publishes the role assignments of all persons to the permission service.
 */
public interface JustPermissionPersonRolesPublisher
{
    /**
     * Republishes the roles of every person.
     */
    void publishAllPersonRoles();
}
