package de.braretix.onx.authorization.business;

/**
 * Publishes the permission data of this server to the permission service.
 */
public interface JustPermissionPublisher
{
    /**
     * Republishes all permission data.
     */
    void publishAllPermissions();
}
