package de.braretix.onx.migration.business;

/**
 * Provides API calls on just::import instance
 */
public interface JustImportApiConnector {

	/**
	 * Checks the connection to the configured just::import instance (in order to detect communication problems)
	 */
	void checkHealth();

	/**
	 * Asks the import service to publish the user groups it provisioned via SCIM once more.
	 */
	void republishScimUserGroups();
}
