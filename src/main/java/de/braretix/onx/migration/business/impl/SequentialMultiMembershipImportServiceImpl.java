/*
 * Combines several membership importers into one run. importMemberships wraps doImport in the
 * import process lock service, so the lock is taken once around the whole sequence. doImport calls
 * each delegate's doImport in list order with the same settings and folds every result into one
 * statistics object.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.MembershipImportService;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.toolbox.clock.Clock;

import java.util.List;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Runs all given {@link MembershipImportService} instances in sequence
 */
public class SequentialMultiMembershipImportServiceImpl implements MembershipImportService {

    private final List<MembershipImportService> _services;
    private final Clock _clock;
    private final ImportProcessLockService _importProcessLockService;

    @Autowired
    public SequentialMultiMembershipImportServiceImpl(@Nonnull List<MembershipImportService> services,
                                      ImportProcessLockService importProcessLockService,
                                      Clock clock) {
        _services = services;
        _importProcessLockService = importProcessLockService;
        _clock = clock;
    }

    @Override
    public void importMemberships(final ImportSettings importSettings) throws ImportException {
        // Any ImportException here comes from the lock service call; the import itself only runs
        // through the lambda the lock service executes.
        _importProcessLockService.acquireAndExecute(() -> doImport(importSettings));
    }

    @Override
    public ImportStatistics doImport(final ImportSettings importSettings) {
        // The start time is taken from the injected clock before any delegate runs. With an empty
        // service list, this statistics object is returned unchanged.
        ImportStatistics statistics = new ImportStatistics(_clock.now());
        for (MembershipImportService importService : _services) {
            ImportStatistics result = importService.doImport(importSettings);
            // merge's return value is reassigned, so the running totals are carried by what merge
            // returns and not by the original object.
            statistics = statistics.merge(result);
        }
        return statistics;
    }
}
