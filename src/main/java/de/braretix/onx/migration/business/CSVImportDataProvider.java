package de.braretix.onx.migration.business;

import javax.annotation.Nonnull;

/**
 * This interface provides an import filename for the importer. Concrete
 * implementations have to mark the location of the import file depending on the
 * platform (e.g. local/cloud).
 * 
 */
public interface CSVImportDataProvider {
	/**
	 * This method will be called by the importer to fetch the place of the
	 * import CSV source.
	 * 
	 * @return A String representation of where the CSV to import is located.
	 */
	@Nonnull
	String getCsvFilename();
}
