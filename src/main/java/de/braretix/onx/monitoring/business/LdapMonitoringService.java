/*
 * Probes every configured LDAP search context by running a one-result search against its first
 * base DN, and records a connection error for each context whose search fails. Each probe opens a
 * read-only context, searches and closes the context in a finally block. Failures are logged
 * briefly at error level with the stack trace at debug level. The caller gets an immutable list
 * that is empty when all contexts answered.
 */
package de.braretix.onx.monitoring.business;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.migration.business.impl.LDAPSearchContext;
import de.braretix.onx.monitoring.business.model.LdapConnectionError;
import de.braretix.onx.monitoring.business.model.LdapNotConfiguredException;

import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.ldap.support.LdapUtils;

public class LdapMonitoringService {

    private static final Logger LOG = LoggerFactory.getLogger( LdapMonitoringService.class );

    /* 2000ms = 2 seconds */
    private static final int CONNECTION_TIMEOUT_IN_MS = 2_000;

    /**
     * Kept as given; an empty list makes every check throw LdapNotConfiguredException.
     */
    private final List<LDAPSearchContext> _ldapSearchContexts;

    public LdapMonitoringService(
            final List<LDAPSearchContext> ldapSearchContextProviders ) {
        this._ldapSearchContexts = ldapSearchContextProviders;
    }

    /**
     * Contexts are probed one after another, and an error in one does not stop the rest, so the
     * result holds at most one error per context, in list order.
     */
    public ImmutableList<LdapConnectionError> checkLdapConnection() throws LdapNotConfiguredException {
        if ( this._ldapSearchContexts.isEmpty() ) {
            throw new LdapNotConfiguredException();
        }

        final ImmutableList.Builder<LdapConnectionError> errors = ImmutableList.builder();
        this._ldapSearchContexts.forEach( ldapSearchContext -> {
            final LdapTemplate ldapTemplate = ldapSearchContext.getLdapTemplate();
            // The cast is needed for getUrls when reporting an error; a context source of another
            // type would throw ClassCastException here.
            final LdapContextSource contextSource = (LdapContextSource) ldapTemplate.getContextSource();
            // Only the first base DN is probed; an empty list would throw
            // IndexOutOfBoundsException, which is not caught below.
            final String baseDN = ldapSearchContext.getBaseDNList().get( 0 );

            /*
             * Configuring SearchControls lets LDAP retrieve only the first match.
             * Otherwise, we would need to perform a full search over the whole LDAP
             * directory which is much slower.
             */
            final SearchControls searchControls = new SearchControls();
            // JNDI SearchControls take this limit in milliseconds, so each search is bounded at
            // two seconds.
            searchControls.setTimeLimit( CONNECTION_TIMEOUT_IN_MS );
            searchControls.setSearchScope( SearchControls.SUBTREE_SCOPE );
            /*
             * By setting the count limit, the LDAP search will only look for one
             * entity. This increases performance.
             */
            searchControls.setCountLimit( 1 );

            DirContext context = null;
            try {
                context = contextSource.getReadOnlyContext();
                // The result enumeration is closed at once, because only whether the search throws
                // matters, not what it finds.
                context.search( baseDN, ldapSearchContext.getFilter(), searchControls ).close();
            } catch ( final NamingException | org.springframework.ldap.NamingException e ) {
                final LdapConnectionError error = new LdapConnectionError( contextSource.getUrls(), e.getMessage() );
                LOG.error( "LDAP health check failed! For more details check debug log. {}", error );
                LOG.debug( "LDAP health check failed!", e );
                errors.add( error );
            } finally {
                // closeContext accepts null, which covers a failure in getReadOnlyContext before
                // context was assigned.
                LdapUtils.closeContext( context );
            }
        } );

        return errors.build();
    }
}
