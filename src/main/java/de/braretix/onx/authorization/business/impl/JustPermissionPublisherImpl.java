/*
 * Publishes all permission data by forwarding one call to the injected person-roles publisher. The
 * class holds no state besides that collaborator, which Spring supplies through the constructor.
 */
package de.braretix.onx.authorization.business.impl;

import de.braretix.onx.authorization.business.JustPermissionPersonRolesPublisher;
import de.braretix.onx.authorization.business.JustPermissionPublisher;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Publishes the current just.permission Data.
 */
@Service
@ParametersAreNonnullByDefault
public class JustPermissionPublisherImpl implements JustPermissionPublisher
{
    private final JustPermissionPersonRolesPublisher _personRolesPublisher;
    @Autowired
    public JustPermissionPublisherImpl(JustPermissionPersonRolesPublisher personRolesPublisher)
    {
        _personRolesPublisher = personRolesPublisher;
    }
    @Override
    public void publishAllPermissions()
    {
        // This is the only step of the publish, and its outcome and any exception pass straight
        // through to the caller.
        _personRolesPublisher.publishAllPersonRoles();
    }
}
