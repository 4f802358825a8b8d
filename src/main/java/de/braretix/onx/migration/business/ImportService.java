package de.braretix.onx.migration.business;

import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;

import javax.annotation.Nonnull;

public interface ImportService {

	/**
	 * Must not return null, unlike EntityImportService.importEntities.
	 */
	@Nonnull
	ImportStatistics doImport(@Nonnull ImportSettings importSettings);

	/**
	 * Returns whether the service is enabled. The default implementation returns
	 * constant `true`.
	 *
	 * Note that while the function indicates whether the service is ready to be
	 * called at all, unless the implementations guarantees the service to do no
	 * harm if invoked twice, callers should ensure additionally to the result of
	 * this function that they invoke the respective functionality only once. In
	 * addition, concurrent calling should be avoided.
	 *
	 * @return whether the service is enabled
	 */
	default boolean isEnabled() {
		// Every implementation counts as enabled unless it overrides this. A true result does not
		// itself guard against repeated or concurrent runs.
		return true;
	}
}
