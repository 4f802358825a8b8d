/*
 * Imports persons for given settings and returns non-null statistics. Its logger has the same
 * "IMPORTLOG" name as EntityImportService's, so both write to one SLF4J logger.
 */
package de.braretix.onx.migration.business;

import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface PersonImportService extends ImportService {
	public static final Logger IMPORT_LOG = LoggerFactory.getLogger("IMPORTLOG"); //$NON-NLS-1$

	/**
	 * Imports persons.
	 */
	@Nonnull
	ImportStatistics importPersons(@Nonnull ImportSettings importSettings) throws ImportException;
}
