/*
 * Combines several person import services into one, running each one's doImport in list order and
 * merging their statistics into a single result whose start time comes from the clock.
 * importPersons runs that combined doImport through the lock service. doImport itself takes no
 * lock and calls each child's doImport rather than its importPersons. isEnabled depends only on
 * the migration setting, not on the children.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.migration.MigrationSettings;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.toolbox.clock.Clock;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Composite PersonImportService which aggregates one or more PersonImportServices
 */
@ParametersAreNonnullByDefault
public class MultiplePersonImportServicesImpl implements PersonImportService {

    private final ImmutableList<PersonImportService>        _importServices;
    private final Clock                                     _clock;

    private final MigrationSettings                         _migrationSettings;

    private final ImportProcessLockService                  _importProcessLockService;

    @Autowired
    public MultiplePersonImportServicesImpl( List<PersonImportService> importServices,
                                             Clock clock,
                                             MigrationSettings migrationSettings,
                                             ImportProcessLockService importProcessLockService ) {
        _importProcessLockService = importProcessLockService;
        // The copy keeps the injected order, which decides the run order, and Guava's copyOf
        // rejects null elements with a NullPointerException.
        _importServices = ImmutableList.copyOf( importServices );
        _clock = clock;
        _migrationSettings = migrationSettings;
    }

    @Override
    public ImportStatistics importPersons() throws ImportException {
        // The combined run is the supplier, so the lock service decides whether it runs, and its
        // ImportException propagates to the caller.
        return _importProcessLockService.acquireAndExecute( this::doImport );
    }

    @Override
    public ImportStatistics doImport() {
        // With no child services, the caller gets only these empty statistics stamped with the
        // current time.
        ImportStatistics statistics = new ImportStatistics( _clock.now() );
        for ( PersonImportService importService : _importServices ) {
            ImportStatistics result = importService.doImport();
            // The value merge returns is what accumulates, so the final result reflects every
            // child in order.
            statistics = statistics.merge( result );
        }
        return statistics;
    }

    @Override
    public boolean isEnabled() {
        return _migrationSettings.isImportPersonsEnabled();
    }

}
