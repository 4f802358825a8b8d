package de.braretix.onx.mail.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.model.ImportStatistics;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Service to send mail to a person after an import of user data was finished.
 *
 */
@ParametersAreNonnullByDefault
public interface ImportResultMailService {

	/**
	 * Sends mail to the user with result of import.
	 *
	 * @param owningPerson
	 * @param importStatistics
	 *            statistics about import process
	 */
	void sendImportResult(final PersonId owningPerson,
			final ImportStatistics importStatistics);

	/**
	 * Sends a mail about a failed import.
	 */
	void notifyImportFailed(final String companyName);

	/**
	 * Sends a mail about a failed import of the given tenant; the mail names the tenant beside the error.
	 */
	void notifyImportFailed(@Nullable final String error, final TenantId tenantId);

}
