/*
 * Imports user groups without settings, returning statistics or throwing ImportException.
 */
package de.braretix.onx.migration.business;

import de.braretix.onx.migration.business.model.ImportStatistics;

public interface UserGroupImportService extends ImportService
{
	ImportStatistics importUserGroups() throws ImportException;
}
