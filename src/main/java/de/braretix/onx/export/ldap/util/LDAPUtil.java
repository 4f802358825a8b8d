/*
 * Static helpers that look up, create, update and delete LDAP entries through a Spring
 * LdapTemplate, plus one that copies JNDI attributes onto a DirContextAdapter. deleteContext
 * reuses lookupContext, so a missing entry is skipped rather than treated as an error, and
 * lookupContext is the only place where a missing name turns into null.
 */
package de.braretix.onx.export.ldap.util;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ldap.NameNotFoundException;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.LdapTemplate;

@ParametersAreNonnullByDefault
public class LDAPUtil {
    private static final Logger LOG = LoggerFactory.getLogger(LDAPUtil.class);

    /**
     * Returns null only when Spring LDAP reports NameNotFoundException; any other result that is
     * not a DirContextAdapter, including null, raises UnsupportedOperationException naming the
     * class found.
     */
    @CheckForNull
    public static DirContextAdapter lookupContext(final LdapTemplate ldapTemplate, final String distinguishedName) {
        try {
            final DirContextOperations lookupContext = ldapTemplate.lookupContext(distinguishedName);

            if (!(lookupContext instanceof DirContextAdapter)) {
                final String contextType = (lookupContext != null) ? lookupContext.getClass().toString() : "null";
                throw new UnsupportedOperationException(
                        "Unsupported context operations type - expected: " + DirContextAdapter.class + ", but found: "
                                + contextType);
            }
            return (DirContextAdapter) lookupContext;
        } catch (final NameNotFoundException e) {
            // not found
            return null;
        }
    }

    public static void createContext(final LdapTemplate ldapTemplate,
            final String distinguishedName,
            final DirContextAdapter context) throws NamingException, IllegalStateException {

        ldapTemplate.bind(distinguishedName, context, null);
    }

    public static void updateContext(final LdapTemplate ldapTemplate,
            final DirContextAdapter context) throws NamingException, IllegalStateException {

        // Sends the modifications the adapter has recorded since it was read, so it is meant for
        // an adapter obtained from lookupContext rather than a newly built one.
        ldapTemplate.modifyAttributes(context);
    }

    public static void deleteContext(final LdapTemplate ldapTemplate,
            final String distinguishedName) {

        // Looking up first makes deleting an absent name a no-op; a non-adapter lookup result
        // still throws from lookupContext.
        final DirContextAdapter context = lookupContext(ldapTemplate, distinguishedName);

        if (context != null) {
            // The true flag unbinds recursively, removing the entry together with every entry
            // below it.
            ldapTemplate.unbind(distinguishedName, true);
        }
    }

    /**
     * copy all attributes found in the given Attributes object into the given DirContext. Note:
     * only attributes in the given Attributes will be changed, all existing attributes which can
     * not be found in the given Attributes object wont be touched
     */
    public static void setAttributes(final DirContextAdapter context, final Attributes attributes) {
        try {
            final NamingEnumeration<? extends Attribute> add = attributes.getAll();
            // Each attribute replaces the same-named one on the context; if the enumeration fails
            // midway, the attributes copied so far stay set and the error is only logged.
            while (add.hasMore()) {
                final Attribute attribute = add.next();
                context.setAttribute(attribute);
            }
        } catch (final NamingException e) {
            LOG.error("Failed to update attributes of dir context " + context.getDn(), e);
        }
    }
}
