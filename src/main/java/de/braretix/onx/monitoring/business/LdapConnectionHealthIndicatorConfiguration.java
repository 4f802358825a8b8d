/*
 * Registers the LDAP health indicator and the monitoring service it needs, each only when the ldap
 * health indicator is enabled. Each factory returns null when it has nothing to work with: no
 * search contexts means no monitoring service, and no monitoring service means no indicator.
 */
package de.braretix.onx.monitoring.business;

import de.braretix.onx.migration.business.impl.LDAPSearchContext;

import java.util.List;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.health.autoconfigure.contributor.ConditionalOnEnabledHealthIndicator;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class LdapConnectionHealthIndicatorConfiguration {

    @ConditionalOnEnabledHealthIndicator( "ldap" )
    @Bean( "ldapHealthIndicator" )
    public @Nullable LdapConnectionHealthIndicator indicator(
            @Autowired( required = false ) final LdapMonitoringService ldapMonitoringService ) {
        if ( ldapMonitoringService == null ) {
            return null;
        }
        return new LdapConnectionHealthIndicator( ldapMonitoringService );
    }

    /*
     * Returns null since there may be
     * no LDAP context to observe.
     */
    @Bean
    @ConditionalOnEnabledHealthIndicator( "ldap" )
    public @Nullable LdapMonitoringService ldapMonitoringService(
            final List<LDAPSearchContext> ldapSearchContextList ) {
        // Only a non-empty list builds a service, so through this path the service's own
        // empty-list exception is not reached.
        if ( ldapSearchContextList == null || ldapSearchContextList.isEmpty() ) {
            return null;
        }
        return new LdapMonitoringService( ldapSearchContextList );
    }
}
