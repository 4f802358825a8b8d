package de.braretix.onx.migration.business;

import de.braretix.onx.migration.business.model.ImportStatistics;

import javax.annotation.CheckForNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic service to import entities.
 *
 * Important: this service is responsible for the version history of the
 * imported entities! Importing with entity release is supported too, if there
 * is an {@link EntityImportReviewHelper} for the entity type and it creates a
 * {@link EntityVersionReleaseClientModel} for the imported entity version.
 *
 * Normally {@link EntityImportReviewHelper#isReviewTriggerEnabled()} and
 * {@link EntityImportReviewHelper#createVersionReleaseModel} are used here for
 * the review functionality during import.
 *
 */
public interface EntityImportService
{
	/**
	 * Named "IMPORTLOG" rather than after a class. PersonImportService.IMPORT_LOG uses the same
	 * name, so SLF4J hands both the same logger, and log configuration must target that name.
	 */
	public static final Logger IMPORT_LOG = LoggerFactory.getLogger("IMPORTLOG"); //$NON-NLS-1$

	/**
	 * May return null, unlike ImportService.doImport, which is declared non-null.
	 */
	@CheckForNull
	public ImportStatistics importEntities() throws ImportException;
}
