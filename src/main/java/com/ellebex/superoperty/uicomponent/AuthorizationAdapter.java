package com.ellebex.superoperty.uicomponent;

/**
 * Answers which properties the current user of the settings editor may view and edit: the base
 * properties (all of them, and each by its path) and the properties of a domain (all of the
 * domain's, and each by path and domain).
 */
public interface AuthorizationAdapter
{
	/**
	 * @return the name of the user the answers are for, or null if unknown
	 */
	String getPrincipalName();

	boolean mayViewBaseProperties();

	boolean mayViewBaseProperty(String path);

	boolean mayEditBaseProperties();

	boolean mayEditBaseProperty(String path);

	boolean mayViewDomainProperties(String domain);

	boolean mayViewDomainProperty(String path, String domain);

	boolean mayEditDomainProperties(String domain);

	boolean mayEditDomainProperty(String path, String domain);
}
