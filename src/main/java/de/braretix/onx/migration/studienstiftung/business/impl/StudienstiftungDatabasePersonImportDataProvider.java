/*
 * Database-backed person data provider that adds a lookup of one person by email to the inherited
 * bulk import behaviour. It reads the raw row through the DAO held by the superclass, counts the
 * record as processed, and turns it into an import model with the inherited mapping for the given
 * tenant.
 */
package de.braretix.onx.migration.studienstiftung.business.impl;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.impl.DatabasePersonImportDataProvider;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.integration.persistence.PersonImportDAO;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.studienstiftung.business.StudienstiftungPersonImportDataProvider;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;

@SuppressWarnings("deprecation")
@ParametersAreNonnullByDefault
public class StudienstiftungDatabasePersonImportDataProvider extends DatabasePersonImportDataProvider implements StudienstiftungPersonImportDataProvider<DatabasePersonImportModel> {

    @Autowired
    public StudienstiftungDatabasePersonImportDataProvider(final PersonImportDAO personImportDAO) throws ImportException {
        // The superclass keeps this DAO as _personImportDAO, which getImportModelByMail reads.
        super(personImportDAO);
    }

    @Override
    public DatabasePersonImportModel getImportModelByMail(final String email, final TenantId tenantId, final ImportStatistics statistics) throws ImportException {
        // A null row means there is no user for this email, so nothing is counted and null is
        // returned.
        final Map<String, Object> user = _personImportDAO.getImportModelByMail(email);
        if (user == null) {
            return null;
        } else {
            // The statistics are counted only when a row was found, before mapping.
            statistics.incProcessed(1);
            return mapToImportModel(user, tenantId, statistics);
        }
    }

}
