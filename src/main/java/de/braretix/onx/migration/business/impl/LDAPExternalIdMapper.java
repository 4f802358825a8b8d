/*
 * Maps a directory entry to a person identifier built from the configured id field name, the
 * entry's external id and the domain that DomainResolver derives from the entry's DN. A missing
 * external id or a NamingException is logged and yields null instead of an exception, so callers
 * have to handle null results.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.onx.migration.business.model.ExternalIdField;
import de.braretix.onx.migration.shared.server.model.LDAPPersonIdentifier;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.support.AbstractContextMapper;

@ParametersAreNonnullByDefault
public class LDAPExternalIdMapper extends AbstractContextMapper<LDAPPersonIdentifier> {

    private static final Logger LOG = LoggerFactory.getLogger(LDAPExternalIdMapper.class);

    private final ExternalIdField _externalIdField;

    private final DomainResolver _domainResolver;

    public LDAPExternalIdMapper(final ExternalIdField externalIdField, final DomainResolver domainResolver) {
        _externalIdField = externalIdField;
        _domainResolver = domainResolver;
    }

    @Override
    protected LDAPPersonIdentifier doMapFromContext(final DirContextOperations op) {
        try {
            final String externalId = LDAPExternalIdUtil.getExternalIdAsString(op, _externalIdField);
            if (externalId == null) {
                LOG.error("Failed to retrieve external id");
                return null;
            }
            // The domain comes from the entry's distinguished name, not from its attributes.
            return LDAPPersonIdentifier.fromName(_externalIdField.getFieldName(), externalId, _domainResolver.getDomain(op.getDn()));
        } catch (final NamingException e) {
            LOG.error("Failed to create ldap identifier for person with dn " + op.getDn(), e);
            return null;
        }
    }

}
