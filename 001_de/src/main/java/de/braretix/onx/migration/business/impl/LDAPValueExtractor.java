package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.naming.directory.Attributes;

/**
 * Describes an extractor for values for LDAP attributes
 * 
 * @param <T> Target type for values of this attribute 
 */
public interface LDAPValueExtractor<T> {

	/**
	 * @return LDAP values extracted from the provided attributes
	 */
	@Nonnull
	ImmutableSet<T> getValues(@Nonnull final Attributes attributes);

	/**
	 * @return name of the LDAP attribute field this extractor reads
	 */
	@Nonnull
	String getAttributeFieldName();
}
