package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;

import javax.naming.directory.Attributes;

/**
 * Implementations read the attribute named by getAttributeFieldName when getValues is called.
 */
public interface LDAPValueExtractor<T>
{
	/**
	 * Extracts values from LDAP attributes.
	 *
	 * @param attributes
	 *          The LDAP attributes of a person
	 * @return A non-null but possibly empty set of the extracted values
	 */
	ImmutableSet<T> getValues(Attributes attributes);

	/**
	 * Returns the field name of the AD field this extractor reads.
	 *
	 * @return the field name of the AD field this extractor reads.
	 */
	String getAttributeFieldName();
}
