/*
 * Reports the permission web service as up when its heartbeat returns true and as down with a
 * fixed message otherwise, under the bean name permission.
 */
package de.braretix.onx.monitoring.business;

import de.braretix.permission.client.rest.PermissionRequestConnector;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.health.contributor.Health;
import org.springframework.stereotype.Component;

/**
 * {@link org.springframework.boot.health.contributor.HealthIndicator} implementation that checks the connection to the Permissions Webservice.
 */
@Component( PermissionHealthIndicator.NAME )
public class PermissionHealthIndicator extends ToroHealthIndicator {

    public static final String NAME = "permission";

    private final PermissionRequestConnector _permissionRequestConnector;

    @Autowired
    public PermissionHealthIndicator(
            final PermissionRequestConnector permissionRequestConnector ) {
        this._permissionRequestConnector = permissionRequestConnector;
    }

    @Override
    protected void doHealthCheck( final Health.Builder builder ) {
        // A false result goes through handleError, which logs at error level and adds the message
        // detail; an exception from heartbeat is not caught here and is left to the
        // AbstractHealthIndicator base, which reports down.
        final boolean ok = this._permissionRequestConnector.heartbeat();
        if ( ok ) {
            builder.up();
        } else {
            handleError( builder, NAME, "permission heartbeat failed" );
        }
    }
}
