package de.braretix.onx.migration.studienstiftung.business;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.impl.PersonImportServiceImpl;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Adds lookup by mail to the generic data provider; M fixes which model type every lookup returns.
 */
@ParametersAreNonnullByDefault
public interface StudienstiftungPersonImportDataProvider<M extends PersonImportModel<?>> extends PersonImportServiceImpl.PersonImportDataProvider<M> {

	/**
	 * Returns the import model of a person with the given {@code mail}.
	 *
	 * @param mail
	 * 			email address of a person to be searched for
	 * @param tenantId
	 * 			tenant whose field mapping maps the found row
	 * @param importStatistics
	 * 			collects statistics for import
	 * @return may be {@code null}, if person cannot be found by the given {@code mail}
	 * @throws ImportException
	 * 			if the import model cannot be loaded
	 */
	@CheckForNull
	M getImportModelByMail(String mail, TenantId tenantId, ImportStatistics importStatistics) throws ImportException;

}
