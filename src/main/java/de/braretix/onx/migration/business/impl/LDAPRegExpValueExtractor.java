package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import org.apache.commons.lang.ObjectUtils;
import org.springframework.ldap.support.AttributeValueCallbackHandler;
import org.springframework.ldap.support.LdapUtils;

/**
 * Extracts from an LDAP attribute the ids, based on a regular expression. Each attribute value
 * has to match the whole expression; its first group is the external key that is mapped to ids.
 *
 * <p>
 * E.g. the string "++++{id__10027}++++" is mapped to key 10027, using the regular expression "\+\+\+\+\{id__(.*)\}\+\+\+\+".
 * </p>
 *
 * @param <T> the type of ids returned
 */
public class LDAPRegExpValueExtractor<T> implements LDAPValueExtractor<T> {

    private Pattern _matchingPattern;

    private String _attributeFieldName;

    private IdMapper<T> _idMapper;

    public void setAttributeFieldName(@Nonnull final String ldapFieldName) {
        _attributeFieldName = ldapFieldName;
    }

    @Override
    public String getAttributeFieldName() {
        return _attributeFieldName;
    }

    public void setMatchingPattern(@Nonnull final String matchingPattern) {
        // Compiled here, so an invalid expression fails during configuration rather than during
        // the import.
        _matchingPattern = Pattern.compile(matchingPattern);
    }

    /**
     * Must be set before getValues meets a matching value, because it is used for every match.
     */
    public void setIdMapper(@Nonnull final IdMapper<T> idMapper) {
        _idMapper = idMapper;
    }

    @Override
    public ImmutableSet<T> getValues(final Attributes attributes) {
        final Attribute attribute = attributes.get(_attributeFieldName);
        // A missing attribute yields an empty set rather than an error.
        if (attribute == null) {
            return ImmutableSet.of();
        }

        // A set, so the same id reached from several values appears once.
        final ImmutableSet.Builder<T> result = ImmutableSet.builder();
        LdapUtils.iterateAttributeValues(attribute, new AttributeValueCallbackHandler() {
            @Override
            public void handleAttributeValue(final String attributeName, final Object attributeValue, final int index) {
                // ObjectUtils.toString maps a null value to an empty string.
                final Matcher matcher = _matchingPattern.matcher(ObjectUtils.toString(attributeValue));
                // The whole value must match, and patterns without a group are ignored. Values
                // that do not match are skipped silently.
                if (matcher.matches() && matcher.groupCount() > 0) {
                    result.addAll(_idMapper.getIdsByExternalKeys(matcher.group(1)));
                }
            }
        });

        return result.build();
    }

}
