/*
 * Turns the LDAP probe of the monitoring service into a health status. An empty error list means
 * up, and any errors mean down with the list attached as the errors detail. The not-configured
 * case is reported as up with an explanatory message rather than down.
 */
package de.braretix.onx.monitoring.business;

import de.braretix.onx.monitoring.business.model.LdapConnectionError;
import de.braretix.onx.monitoring.business.model.LdapNotConfiguredException;

import java.util.List;

import org.springframework.boot.health.contributor.Health;

/**
 * {@link org.springframework.boot.health.contributor.HealthIndicator} implementation that checks the
 * connection to LDAP and reports LDAP connection errors when LDAP is not reachable.
 */
public class LdapConnectionHealthIndicator extends ToroHealthIndicator {

    private final LdapMonitoringService _ldapMonitoringService;

    public LdapConnectionHealthIndicator(
            final LdapMonitoringService ldapMonitoringService ) {
        this._ldapMonitoringService = ldapMonitoringService;
    }

    /**
     * Only LdapNotConfiguredException is caught here; any runtime exception from the probe passes
     * to the AbstractHealthIndicator base, which then reports down.
     */
    @Override
    protected void doHealthCheck( final Health.Builder builder ) {
        try {
            final List<LdapConnectionError> errors = this._ldapMonitoringService.checkLdapConnection();
            if ( errors.isEmpty() ) {
                builder.up();
            } else {
                builder.down()
                        .withDetail( "errors", errors );
            }
        } catch ( final LdapNotConfiguredException e ) {
            builder.up().withDetail( "message", "LDAP is not available on this host." );
        }
    }
}
