package de.braretix.onx.migration.business.model;

/**
 * The way persons reach the system. Stored by name with each person's id mapping and with each
 * field mapping.
 */
public enum ImportMethod {
	/** Directory import via LDAP search */
	LDAP,
	/** Import of an uploaded or configured CSV file */
	CSV,
	/** Import from an external database */
	DATABASE,
	/** Persons pushed one by one via the internal REST API */
	REST,
	/** Persons provisioned via SCIM */
	SCIM
}
