package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportPostProcessor;
import de.braretix.onx.migration.business.ImportPreProcessor;
import de.braretix.onx.migration.business.ImportProcessLockService;
import de.braretix.onx.migration.business.ImportProcessor;
import de.braretix.onx.migration.business.ImportService;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.shared.server.model.ImportModel;
import de.braretix.onx.person.business.PersonService;

import java.util.List;

/**
 * Abstract base class providing common behaviour for import service implementations. Such behaviour includes:
 * <ul>
 * <li>Creating a list of model objects via abstract method</li>
 * <li>Handling the import statistics</li>
 * <li>Calling the pre processors prior to processing of model objects</li>
 * <li>Processing model objects in batches</li>
 * <li>Calling the post processors after processing of model objects</li>
 * <li>Returning the import statistics</li>
 * </ul>
 */
public abstract class AbstractImportServiceImpl<T extends ImportModel> implements ImportService {

	protected final PersonService _personService;
	protected final JCEventBus _eventBus;
	protected final Clock _clock;
	protected final ImportProcessLockService _importProcessLockService;
	private final ImportResultMailService _mailService;
	private List<? extends ImportPostProcessor<? super T>> _postProcessorList = ImmutableList.of();
	private List<? extends ImportPreProcessor<? super T>> _preProcessorList = ImmutableList.of();

	public AbstractImportServiceImpl(
			final PersonService personService, final JCEventBus eventBus,
			final Clock clock,
			final ImportResultMailService importResultMailService,
			final ImportProcessLockService importProcessLockService) {
		_personService = personService;
		_eventBus = eventBus;
		_clock = clock;
		_mailService = importResultMailService;
		_importProcessLockService = importProcessLockService;
	}

	/**
	 * Subclass hook method to perform initialization before the actual import and before the processors are initialized.
	 */
	protected abstract void initBeforeImport();

	/**
	 * Subclass hook method to perform clean-up after the actual import and after the pre-processors are shut down.
	 */
	protected abstract void cleanUpAfterImport();

	// hook method, subclasses must implement to get the models from the data source
	protected abstract Iterable<List<T>> getImportModels(ImportSettings importSettings, ImportStatistics statistics)
			throws ImportException;

	@Override
	public ImportStatistics doImport(final ImportSettings importSettings) {
		PersonImportService.IMPORT_LOG.info("****** IMPORT STARTED ({}) *********", this.getClass().getSimpleName());
		final ImportStatistics statistics = new ImportStatistics(_clock.now());
		final ImportUpdateEventCollector eventCollector = new ImportUpdateEventCollector();
		if (PersonImportService.IMPORT_LOG.isInfoEnabled()) {
			PersonImportService.IMPORT_LOG.info("* Starting import at " + statistics.getStartTime().toString());
		}
		// Runs outside the try: if it throws, the exception leaves doImport with no processor
		// shutdown, no cleanUpAfterImport and no failure mail.
		initBeforeImport();
		try {
			initProcessors(importSettings);
			// A failing batch ends the loop. Later batches are not imported, and incFailedImports
			// counts once for the whole run.
			for (List<? extends T> importModels : getImportModels(importSettings, statistics)) {
				try {
					if (PersonImportService.IMPORT_LOG.isInfoEnabled()) {
						PersonImportService.IMPORT_LOG.info("Processing import batch of " + importModels.size()
								+ " elements.");
					}
					preProcess(importModels);
					List<? extends T> toPostProcess =
							processBatch(importSettings.getTenantId(), importModels, statistics, eventCollector);
					postProcess(toPostProcess, eventCollector);
					// Counts batches, not models: a run of three batches adds three.
					statistics.incSuccessfulImports();
				} finally {
					// A batch's events are published even when the batch fails, and always before
					// the next batch starts.
					publishEvents(eventCollector);
				}
			}
		} catch (RuntimeException | ImportException e) {
			statistics.incFailedImports();
			PersonImportService.IMPORT_LOG.error("Import failed", e);
			_mailService.notifyImportFailed(e.getMessage(), importSettings.getTenantId());
		} finally {
			// Also runs when initProcessors threw partway, so shutdown can reach processors whose
			// init never ran.
			shutDownProcessors();
			cleanUpAfterImport();
			statistics.setEndTime(_clock.now());
			if (PersonImportService.IMPORT_LOG.isInfoEnabled()) {
				PersonImportService.IMPORT_LOG.info(statistics.getStatMessage());
			}
			PersonImportService.IMPORT_LOG.info("****** IMPORT FINISHED ({}) *********", this.getClass().getSimpleName());
		}

		return statistics;
	}

	protected void publishEvents(final ImportUpdateEventCollector eventCollector) {
		_eventBus.post(eventCollector.getServerEvents());
		// Clearing keeps one batch's events from being posted again with the next. The post
		// happens even when nothing was collected.
		eventCollector.clear();
	}

	/**
	 * This method is providing implementation hooks for import implementations to change the default implementation of
	 * importing model objects
	 * 
	 * @throws ImportException if something went wrong
	 */
	protected abstract List<T> processBatch(
			TenantId tenantId, List<? extends T> importModels,
			ImportStatistics statistics, ImportUpdateEventCollector eventCollector)
					throws ImportException;

	/**
	 * Initializes the pre processors and post processors with the given import settings
	 */
	protected void initProcessors(final ImportSettings importSettings) {
		// Pre-processors are initialized first, then post-processors; shutDownProcessors uses the
		// same order.
		for (ImportProcessor processor : Iterables.concat(_preProcessorList, _postProcessorList)) {
			processor.init(importSettings);
		}
	}

	/**
	 * Shuts down the pre processors and post processors
	 */
	protected void shutDownProcessors() {
		for (ImportProcessor processor : Iterables.concat(_preProcessorList, _postProcessorList)) {
			processor.shutdown();
		}
	}

	protected void postProcess(
			final List<? extends T> importResult,
			final ImportUpdateEventCollector eventCollector) {
		for (ImportPostProcessor<? super T> postProcessor : _postProcessorList) {
			try {
				// Each post-processor is isolated. One that throws does not stop the others, and
				// the batch still counts as successful.
				postProcessor.process(importResult, eventCollector);
			} catch (RuntimeException ex) {
				PersonImportService.IMPORT_LOG.error("Failed to post process batch of import models.", ex);
			}
		}
	}

	protected void preProcess(final List<? extends T> importResult) {
		// The first throwing pre-processor skips the remaining ones for this batch, yet the batch
		// is still processed.
		try {
			for (ImportPreProcessor<? super T> preProcessor : _preProcessorList) {
				preProcessor.process(importResult);
			}
		} catch (RuntimeException ex) {
			PersonImportService.IMPORT_LOG.error("Failed to pre-process batch of import models.", ex);
		}
	}

	public void setImportPostProcessorList(final List<? extends ImportPostProcessor<? super T>> postProcessorList) {
		// Replaces the whole list. The default is empty, so without this call no post-processing
		// happens.
		this._postProcessorList = postProcessorList;
	}

	public void setImportPreProcessorList(final List<? extends ImportPreProcessor<? super T>> preProcessor) {
		_preProcessorList = preProcessor;
	}
}
