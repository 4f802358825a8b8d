package de.braretix.onx.migration.business;

import de.braretix.onx.migration.business.impl.MembershipImportModel;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Offers both doImport, which returns statistics and declares no checked exception, and
 * importMemberships, which returns nothing but may throw ImportException.
 */
public interface MembershipImportService extends ImportService
{

	/**
	 * Imports memberships from the configured source as configured.
	 */
	void importMemberships(@Nonnull ImportSettings importSettings) throws ImportException;

	/**
	 * Specifies how to get the information regarding the memberships from the source to import.
	 *
	 */
	@ParametersAreNonnullByDefault
	public interface MembershipImportDataProvider {
		/**
		 * This method will be called by the importer to obtain the memberships data from the source,
		 * e.g. a csv or Json File.
		 *
		 * @param statistics the statistics of the running import
		 * @return Iterable of Lists. Those lists can be grouped on ProfileId, PersonId or a String e.g email.
		 */
		@Nonnull
		@SuppressWarnings("javadoc")
		Iterable<List<MembershipImportModel>> getImportModels(ImportStatistics statistics) throws ImportException;
	}

}
