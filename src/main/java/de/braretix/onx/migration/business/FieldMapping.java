package de.braretix.onx.migration.business;

import com.google.common.collect.ImmutableSet;

import java.util.Properties;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Mapping from any import sources to the juco (NetDox) field names
 *
 */
@ParametersAreNonnullByDefault
public interface FieldMapping
{
	/**
	 * getJuCoField never returns null and gives an empty result when unmapped. The reverse lookup
	 * getSourceAttributeNameByJucoField may return null, and callers must check for it.
	 */
	@Nonnull
	Set<String> getSourceAttributeNames();
	
	/**
	 * @param srcAttributeName
	 * @return NetDox field names or an empty list if no such mapping exists
	 */
	@Nonnull
	Iterable<String> getJuCoField(final String srcAttributeName);
	
	/**
	 * @return all mapped NetDox field names
	 */
	@Nonnull
	ImmutableSet<String> getJuCoFieldNames();
	
	/**
	 * @param srcAttrName
	 * @return the parameters configured for the attribute
	 */
	@Nonnull
	Properties getAttributeParameters(final String srcAttrName);
	
	/**
	 * Return name in configuration file for this juco field
	 */
	@CheckForNull
	String getSourceAttributeNameByJucoField(final String jucoField);
}
