/*
 * Runs a list of person import services as one import inside a single acquisition of the import
 * lock. Their statistics are merged into one result whose start time is taken before the first
 * service runs.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.migration.MigrationSettings;
import com.google.common.collect.ImmutableList;

import de.braretix.common.clock.Clock;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class MultiplePersonImportServicesImpl implements PersonImportService 
{
  private final ImmutableList<PersonImportService> _importServices;
  private final Clock _clock;
  private final MigrationSettings _migrationSettings;
  private final ImportProcessLockService _importProcessLockService;

  @Autowired
  public MultiplePersonImportServicesImpl (final List<PersonImportService> importServices, final Clock clock,
    final MigrationSettings migrationSettings, final ImportProcessLockService importProcessLockService)
  {
    _importProcessLockService = importProcessLockService;
    // The copy fixes the services and their order at construction; Guava's copyOf rejects null
    // entries.
    _importServices = ImmutableList.copyOf (importServices);
    _clock = clock;
    _migrationSettings = migrationSettings;
  }

  @Override
  public ImportStatistics importPersons (final ImportSettings settings)
    throws ImportException
  {
    return _importProcessLockService.acquireAndExecute (() -> doImport (settings));
  }
  
  @Override
  public ImportStatistics doImport (final ImportSettings importSettings)
  {
    ImportStatistics statistics = new ImportStatistics (_clock.now ());
    // Each service's doImport is called directly rather than its importPersons, so the lock taken
    // in importPersons is not requested again. Services run in list order, and an exception from
    // one stops those after it. With no services, the result holds only the start time.
    for (final PersonImportService importService : _importServices)
      {
        final ImportStatistics result = importService.doImport (importSettings);
        statistics = statistics.merge (result);
      }
    return statistics;
  }

  @Override
  public boolean isEnabled ()
  {
    // Enablement comes only from the migration setting, not from the wrapped services.
    return _migrationSettings.isImportPersonsEnabled ();
  }
  
}
