/*
 * Turns the values of one configured LDAP attribute into ids of type T. Each value is turned into
 * a string, reduced to a slash path built from the components whose key is a configured prefix,
 * and handed to IdMapper; the id sets of all values are merged into one set. A missing or
 * unreadable attribute, or a null or empty value, contributes nothing, so the result may be empty.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Predicates;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import org.apache.commons.collections.EnumerationUtils;

public class LDAPPathValueExtractor<T> implements LDAPValueExtractor<T> {

    /**
     * Turns one attribute value into its ids through the value's toString.
     */
    private final class AttributeValueToIdMapper extends NullPermeableFunction<Object, ImmutableSet<T>> {
        @Override
        protected ImmutableSet<T> applySafe(final Object input) {
            return getIdsForAttributeValue(input.toString());
        }
    }

    private final AttributeValueToIdMapper _attributeValueToIdMapper = new AttributeValueToIdMapper();

    private String _attributeFieldName;

    private IdMapper<T> _idMapper;

    /**
     * Keys of the comma-separated components to keep, compared ignoring case; when null or empty,
     * values are passed to IdMapper unchanged.
     */
    private ImmutableSet<String> _prefixes;

    public void setAttributeFieldName(@Nonnull final String ldapFieldName) {
        _attributeFieldName = ldapFieldName;
    }

    @Override
    public String getAttributeFieldName() {
        return _attributeFieldName;
    }

    public void setIdMapper(@Nonnull final IdMapper<T> idMapper) {
        _idMapper = idMapper;
    }

    public void setPrefixes(@Nonnull final List<String> prefixes) {
        _prefixes = ImmutableSet.copyOf(prefixes);
    }

    @Override
    public ImmutableSet<T> getValues(final Attributes attributes) {
        // filter(Object.class) drops null attribute values, transformAndConcat flattens the
        // per-value id sets, and null ids are removed before the set is built.
        return FluentIterable.from(getAttributeList(attributes)).filter(Object.class)
                .transformAndConcat(_attributeValueToIdMapper).filter(Predicates.notNull()).toSet();
    }

    @Nonnull
    private List<?> getAttributeList(@Nonnull final Attributes attributes) {
        // A missing attribute is logged as a warning, a NamingException as an error; both give an
        // empty list.
        final Attribute attribute = attributes.get(_attributeFieldName);
        try {
            if (attribute != null) {
                return EnumerationUtils.toList(attribute.getAll());
            } else {
                PersonImportService.IMPORT_LOG.warn("Attribute {} does not exist.", _attributeFieldName);
            }
        } catch (final NamingException e) {
            PersonImportService.IMPORT_LOG.error("Could not access attribute " + _attributeFieldName, e);
        }
        return ImmutableList.of();
    }

    @Nonnull
    private ImmutableSet<T> getIdsForAttributeValue(@Nullable final String attributeValue) {
        // A null or empty value returns an empty set without calling IdMapper.
        return !Strings.isNullOrEmpty(attributeValue)
                ? _idMapper.getIdsByExternalKeys(getAttributeValuesByPrefix(attributeValue))
                : ImmutableSet.<T> of();
    }

    /**
     * With prefixes ou and dc, "CN=Ann,OU=Sales,DC=corp,DC=local" gives "/local/corp/Sales": the
     * CN component is dropped and the kept values appear in reverse order with a leading slash.
     */
    @Nonnull
    private String getAttributeValuesByPrefix(@Nonnull final String attributeValue) {
        if (_prefixes == null || _prefixes.size() == 0) {
            return attributeValue;
        }
        final StringBuilder builder = new StringBuilder();
        final Iterator<String> valuesWithPrefixesIt = Splitter.on(",").trimResults().omitEmptyStrings().split(attributeValue)
                .iterator();
        while (valuesWithPrefixesIt.hasNext()) {
            final Iterator<String> splittedValueWithPrefixIt = Splitter.on("=").trimResults().omitEmptyStrings()
                    .split(valuesWithPrefixesIt.next()).iterator();
            // A component made only of "=" and spaces splits into no parts and is skipped.
            if (!splittedValueWithPrefixIt.hasNext()) {
                continue;
            }
            final String prefix = splittedValueWithPrefixIt.next();
            // A component whose key matches but has no value is skipped; for "a=b=c" only "b"
            // would be used.
            if (_prefixes.stream().anyMatch(prefix::equalsIgnoreCase) && splittedValueWithPrefixIt.hasNext()) {
                // Inserting at the front reverses the order of the kept components, and each one
                // is preceded by a slash.
                builder.insert(0, splittedValueWithPrefixIt.next());
                builder.insert(0, "/");
            }
        }
        return builder.toString();
    }

}
