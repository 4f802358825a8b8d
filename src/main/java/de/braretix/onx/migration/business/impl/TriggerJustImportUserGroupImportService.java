/*
 * Delegates the user group import to an external just-import service over REST instead of
 * importing locally. importUserGroups checks the settings flag, calls GET
 * /import/userGroups/{tenantId} with the tenant from the supplier, and maps the returned counters
 * into ImportStatistics. doImport wraps that call and turns every failure into a statistics object
 * showing one failed import. The same base URL also serves the SCIM republish call and the health
 * check.
 */
package de.braretix.onx.migration.business.impl;

import tools.jackson.databind.JsonNode;
import com.ellebex.toro.admin.shared.server.superoperty.migration.MigrationSettings;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Supplier;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.JustImportApiConnector;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.UserGroupImportService;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestOperations;

@ParametersAreNonnullByDefault
public class TriggerJustImportUserGroupImportService implements UserGroupImportService, JustImportApiConnector
{
	/**
	 * Body of the import response, deserialized by the rest template into these counters, which
	 * mapImportResultToStatistics reads.
	 */
	static class ImportResult
	{
		private int _errors;

		private int _skipped;

		private int _insertedGroups;
		private int _successfulGroups;
		private int _successfulMembers;

		private int _updatedGroups;

		public int getSuccessfulMembers()
		{
			return _successfulMembers;
		}

		public void setSuccessfulMembers(int successfulMembers)
		{
			_successfulMembers = successfulMembers;
		}

		public int getSuccessfulGroups()
		{
			return _successfulGroups;
		}

		public void setSuccessfulGroups(int successfulGroups)
		{
			_successfulGroups = successfulGroups;
		}

		public int getInsertedGroups()
		{
			return _insertedGroups;
		}

		public void setInsertedGroups(int insertedGroups)
		{
			_insertedGroups = insertedGroups;
		}

		public int getUpdatedGroups()
		{
			return _updatedGroups;
		}

		public void setUpdatedGroups(int updatedGroups)
		{
			_updatedGroups = updatedGroups;
		}

		public int getErrors()
		{
			return _errors;
		}

		public void setErrors(int errors)
		{
			_errors = errors;
		}

		public int getSkipped()
		{
			return _skipped;
		}

		public void setSkipped(int skipped)
		{
			_skipped = skipped;
		}
	}

	private final static Logger LOG = LoggerFactory.getLogger(TriggerJustImportUserGroupImportService.class);
	private final ImportResultMailService _mailService;
	private final RestOperations _restTemplate;
	/**
	 * Base URL from the just-import.internalApi.url property; each call appends its own path.
	 */
	private final String _importInternalApiUrl;
	private final Supplier<TenantId> _importTenantIdSupplier;
	private final MigrationSettings _settings;

	@Autowired
	public TriggerJustImportUserGroupImportService(final ImportResultMailService mailService,
	    @Qualifier("importRestTemplate") final RestOperations restTemplate,
	    @Value("${just-import.internalApi.url}") final String importInternalApiUrl,
	    @Qualifier("importTenantIdSupplier") final Supplier<TenantId> importTenantIdSupplier, final MigrationSettings settings)
	{
		_mailService = mailService;
		_restTemplate = restTemplate;
		_importInternalApiUrl = importInternalApiUrl;
		_importTenantIdSupplier = importTenantIdSupplier;
		_settings = settings;
	}

	@Override
	public ImportStatistics importUserGroups() throws ImportException
	{
		// Throws before anything is logged or requested; doImport turns this into failed
		// statistics.
		if (!isEnabled())
		{
			throw new ImportException("User group import is disabled");
		}

		PersonImportService.IMPORT_LOG.info("****** IMPORT STARTED ({}) *********", getClass().getSimpleName());

		ImportStatistics statistics = new ImportStatistics(DateTime.now());
		try
		{
			// The {tenantId} placeholder is expanded from the supplier's current value as a URI
			// variable.
			final ImportResult importResult =
			    _restTemplate.getForObject(_importInternalApiUrl + "/import/userGroups/{tenantId}", ImportResult.class,
			        _importTenantIdSupplier.get());

			mapImportResultToStatistics(statistics, importResult);
		}
		catch (RuntimeException e)
		{
			// Every RuntimeException from the request or the mapping lands here. It is logged,
			// mailed and rethrown as ImportException, while the finally block still logs the end
			// of the import.
			LOG.error("Error triggering just-import REST-API for {}/import/userGroups.", _importInternalApiUrl, e);
			_mailService.notifyImportFailed("Error importing user groups: " + e.getMessage());
			throw new ImportException(e);
		}
		finally
		{
			PersonImportService.IMPORT_LOG.info("****** IMPORT FINISHED ({}) *********", getClass().getSimpleName());
		}
		// The end time is set only on success, because failures leave through the exception.
		statistics.setEndTime(DateTime.now());
		return statistics;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEnabled()
	{
		return _settings.isImportUserGroupsEnabled();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Nonnull
	public ImportStatistics doImport(final ImportSettings importSettings)
	{
		try
		{
			// Failures are logged and returned as statistics whose start and end are both now,
			// with one failed import, so callers of doImport get no exception.
			return importUserGroups();
		}
		catch (ImportException | RuntimeException e)
		{
			PersonImportService.IMPORT_LOG.error("Failed to trigger user group import", e);
			final ImportStatistics emptyResult = new ImportStatistics(DateTime.now(), DateTime.now());
			emptyResult.incFailedImports();
			return emptyResult;
		}
	}

	private void mapImportResultToStatistics(final ImportStatistics statistics, final ImportResult importResult)
	{
		// Example: 5 groups, 20 members and 2 errors give 27 processed, 25 successful and 2
		// failed. Updated, inserted and skipped are copied as they are and are not part of
		// processed.
		final int processed = importResult.getSuccessfulGroups() + importResult.getSuccessfulMembers() + importResult.getErrors();
		statistics.incProcessed(processed);
		statistics.incFailedImports(importResult.getErrors());
		statistics.incSuccessfulImports(importResult.getSuccessfulGroups() + importResult.getSuccessfulMembers());
		statistics.incUpdated(importResult.getUpdatedGroups());
		statistics.incInserted(importResult.getInsertedGroups());
		statistics.incSkipped(importResult.getSkipped());
	}

	@Override
	public void republishScimUserGroups()
	{
		PersonImportService.IMPORT_LOG.info("Republishing SCIM user groups");
		// A POST with no body that expects a Boolean reply; exceptions from the rest template are
		// not caught here.
		final Boolean response =
		    _restTemplate.postForObject(_importInternalApiUrl + "/import/userGroups/republish?method=SCIM", null, Boolean.class);
		// A null body and false both count as failure; it is logged, not thrown.
		if (!Boolean.TRUE.equals(response))
		{
			LOG.error("Republishing SCIM user groups via {} failed.", _importInternalApiUrl);
		}
	}

	@Override
	public void checkHealth()
	{
		try
		{
			// The JSON body is read but ignored; only an HTTP error status counts.
			_restTemplate.getForEntity(_importInternalApiUrl + "/monitoring/health", JsonNode.class);
		}
		catch (final HttpStatusCodeException e)
		{
			// Only HTTP status errors become a ServiceException carrying the message and response
			// body; other exceptions propagate as they are.
			throw new ServiceException("Just import health check returned status: " + e.getMessage() + " (" + e.getResponseBodyAsString().toString()
			    + ")");
		}
	}
}
