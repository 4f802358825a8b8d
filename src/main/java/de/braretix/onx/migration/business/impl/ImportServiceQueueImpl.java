/*
 * Runs the configured import services one after another when the scheduled job calls startImport,
 * only on the master node and never twice at once in this instance. Each enabled service runs
 * inside the import process lock for the tenant from the injected supplier, and its statistics are
 * merged into an overall total. The first failure stops the queue and sets the status flag to
 * failed; a run that reaches the end clears it. Disabled services are counted as skipped.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.ImportService;
import de.braretix.onx.migration.business.ImportServiceQueue;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.monitoring.business.ImportQueueStatusFlag;
import de.braretix.onx.server.business.ClusterConfiguration;
import de.braretix.toolbox.clock.Clock;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import jakarta.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Default implementation of the ImportServiceQueue
 */
@ParametersAreNonnullByDefault
@Service
public class ImportServiceQueueImpl implements ImportServiceQueue {
    static final String IMPORT_QUEUE = "importQueue";
    private static final Logger IMPORT_LOG = LoggerFactory.getLogger("IMPORTLOG");

    /**
     * Starts empty so a run before setServices processes nothing; setServices replaces the whole
     * list.
     */
    private ImmutableList<ImportService> _importServices = ImmutableList.of();
    private final Clock _clock;
    private final ClusterConfiguration _clusterConfiguration;
    /**
     * True while a run is in progress; isRunning reports it and startImport uses it to refuse
     * overlapping runs.
     */
    private final AtomicBoolean _importRunning = new AtomicBoolean();
    private final ImportProcessLockService _importProcessLockService;
    private final ImportQueueStatusFlag _statusFlag;
    /**
     * The tenant the queued imports run for.
     */
    private final Supplier<TenantId> _importTenantIdSupplier;

    @Autowired
    public ImportServiceQueueImpl(Clock clock,
            ClusterConfiguration clusterConfiguration,
            ImportProcessLockService importProcessLockService,
            ImportQueueStatusFlag statusFlag,
            @Qualifier("importTenantIdSupplier") Supplier<TenantId> importTenantIdSupplier) {
        _clock = clock;
        _clusterConfiguration = clusterConfiguration;
        _importProcessLockService = importProcessLockService;
        _statusFlag = statusFlag;
        _importTenantIdSupplier = importTenantIdSupplier;
    }

    @Resource (name = IMPORT_QUEUE)
    public void setServices(Iterable<? extends ImportService> importServices) {
        _importServices = ImmutableList.copyOf(importServices);
    }

    @Override
    public boolean isRunning() {
        return _importRunning.get();
    }

    @Override
    public void startImport() {
        // Non-master nodes return without logging and without touching the running or status flag.
        if (!_clusterConfiguration.isMaster()) {
            // this is a slave-node => no import allowed
            return;
        }

        // Only the caller that switches the flag from false to true runs the queue; a concurrent
        // second call sees true and just logs.
        if (_importRunning.compareAndSet(false, true)) {
            try {
                startImportInternal();
            } finally {
                // Reset in finally so an exception escaping the run does not block every later
                // call.
                _importRunning.set(false);
            }
        } else {
            IMPORT_LOG.error("Import Queue: Cannot start processing of import queue because import is already running.");
        }
    }

    @Nonnull
    @VisibleForTesting
    ImportStatistics startImportInternal() {
        ImportStatistics overallStatistics = new ImportStatistics(_clock.now());
        int totalImports = _importServices.size();

        IMPORT_LOG.info("Import Queue: Start processing import queue with {} import services.",
                Integer.valueOf(totalImports));

        for (ImportService importService : _importServices) {
            try {
                if (importService.isEnabled()) {
                    // The tenant id is read inside the locked call, once per service, so a
                    // supplier that does not memoize is asked again for each service.
                    ImportStatistics statistics = _importProcessLockService.acquireAndExecute(
                            () -> importService.doImport(new ImportSettings(_importTenantIdSupplier.get())));
                    // merge returns the combined statistics, which replace the running total.
                    overallStatistics = overallStatistics.merge(statistics);
                } else {
                    overallStatistics.incSkippedImports();
                    IMPORT_LOG.info("Import Queue: Skipping disabled import service '{}'.",
                            importService.getClass().getCanonicalName());
                }
                // Checked after every service, skipped ones included, so the first service that
                // reports a failure ends the run and later services never start.
                if (overallStatistics.getFailedImports() > 0) {
                    _statusFlag.setFailed(true);
                    IMPORT_LOG.error("Import Queue: A fatal error occurred while executing the importService '{}'. All subsequent imports will be aborted. {}",
                            importService.getClass().getCanonicalName(),
                            overallStatistics.toString());
                    return overallStatistics;
                }
            } catch (ImportException e) {
                _statusFlag.setFailed(true);
                overallStatistics.incFailedImports();
                IMPORT_LOG.error("Import Queue: A fatal error occurred while acquiring the process lock for '"
                        + importService.getClass().getCanonicalName() + "'. All subsequent imports will be aborted. "
                        + overallStatistics,
                        e);
                return overallStatistics;
            }
        }

        // Only reached when every service passed, so a successful run resets a failure flag left
        // by an earlier run.
        _statusFlag.setFailed(false);

        // For example, three services with one disabled give a skipped count of 1 and the second
        // message; an empty list gives the success message.
        if (overallStatistics.getSkippedImports() == 0) {
            IMPORT_LOG.info("Import Queue: All imports finished successfully.");
        } else {
            IMPORT_LOG.info("Import Queue: Finished. Skipped {} imports, because they are disabled.",
                    Integer.valueOf(overallStatistics.getSkippedImports()));
        }
        return overallStatistics;
    }
}
