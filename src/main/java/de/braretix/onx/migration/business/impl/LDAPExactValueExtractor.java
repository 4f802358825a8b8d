/*
 * Reads every value of one configured LDAP attribute as a string and returns them as an immutable
 * set, with duplicate values collapsed.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.onx.migration.business.PersonImportService;

import java.util.HashSet;

import javax.annotation.Nonnull;
import javax.naming.directory.Attributes;

import org.springframework.ldap.NamingException;
import org.springframework.ldap.support.LdapUtils;

public class LDAPExactValueExtractor implements LDAPValueExtractor<String> {

    private String _attributeFieldName;

    public void setAttributeFieldName(@Nonnull final String ldapFieldName) {
        _attributeFieldName = ldapFieldName;
    }

    @Override
    public String getAttributeFieldName() {
        return _attributeFieldName;
    }

    @Override
    public ImmutableSet<String> getValues(final Attributes attributes) {
        final HashSet<String> result = Sets.newHashSet();
        try {
            // collectAttributeValues adds each value of the named attribute to result; its
            // unchecked Spring NamingException is logged and becomes an empty set, so a failed
            // read looks the same as an attribute without values.
            LdapUtils.collectAttributeValues(attributes, _attributeFieldName, result, String.class);
            return ImmutableSet.copyOf(result);
        } catch (final NamingException e) {
            PersonImportService.IMPORT_LOG.error("Failed to extract attribute value", e);
            return ImmutableSet.of();
        }
    }

}
