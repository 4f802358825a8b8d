/*
 * Spring service implementing the import RPC. Each import first checks the current user's admin
 * import permission. It fails with ImportFailedException when the optional import service bean is
 * absent. Person imports also require the service to be enabled, run for the tenant from the
 * injected supplier, and mail the statistics to the calling user. Import failures are logged to a
 * dedicated logger and rethrown carrying only their message.
 */
package de.braretix.onx.migration.presentation.server.impl;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.UserGroupImportService;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.presentation.shared.ImportController;
import de.braretix.onx.migration.presentation.shared.model.ImportFailedException;
import de.braretix.onx.migration.shared.i18n.ImportMessages;
import de.braretix.onx.migration.shared.model.ImportResult;

import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class ImportControllerImpl implements ImportController
{
	/**
	 * Named logger, not tied to this class, shared by both import paths.
	 */
	private static final Logger IMPORT_LOG = LoggerFactory.getLogger("IMPORTLOG");

	@Autowired
	private SessionAuthorizationContextProvider _authorizationContextProvider;
	
	/**
	 * Optional bean that stays null when none is defined; checkServiceConfigured guards every use.
	 */
	@Autowired(required=false)
	@Qualifier(value = "personImportService")
	private PersonImportService _personImportService;
	
	@Autowired(required=false)
	private UserGroupImportService _userGroupImportService;

	@Autowired
	private I18nService _i18nService;
	
	@Autowired
	private ImportResultMailService _mailService;

	/**
	 * Supplies the tenant a person import runs for; it is queried anew on each call.
	 */
	@Autowired
	@Qualifier(value = "importTenantIdSupplier")
	private Supplier<TenantId> _tenantIdSupplier;

	@Override
	public ImportResult importExternalPersons() throws ImportFailedException
	{
		final AuthorizationCheckContextWithUserId auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		// The permission check precedes all other work, including reading the services.
		auth.check(StaticAction.ADMIN_IMPORT_EXTERNAL_PERSONS);
		
		// Error texts below are localized for the calling user's locale.
		final ImportMessages translations = _i18nService.createProxy(
			ImportMessages.class,
			auth.getLocale());

		checkServiceConfigured(
			_personImportService,
			translations.personImportServiceNotConfigured());
		// The service is known to be non-null here; a configured but disabled service gets its own
		// message.
		if (!_personImportService.isEnabled())
		{
			throw new ImportFailedException(translations.personImportServiceNotEnabled());
		}

		try
		{
			final TenantId tenantId = _tenantIdSupplier.get();
			final ImportSettings importSettings = new ImportSettings(tenantId);
			
			final ImportStatistics statistics = _personImportService.importPersons(importSettings);
			final ImportResult result = statistics.toImportResult();
			
			// Mail goes out only after a successful import, to the user who started it.
			_mailService.sendImportResult(auth.getUserId(), statistics);
			
			return result;
		}
		catch (ImportException e)
		{
			IMPORT_LOG.error("Import of persons failed", e);
			// Only the message reaches the client; the full exception stays in the import log.
			throw new ImportFailedException(e.getMessage());
		}
	}
	
	@Override
	public ImportResult importExternalUserGroups() throws ImportFailedException
	{
		// User group import reuses the person import permission.
		_authorizationContextProvider
			.getAuthorizationContextForCurrentUser()
			.check(
				StaticAction.ADMIN_IMPORT_EXTERNAL_PERSONS);
		// A fixed English message, unlike the translated ones used for persons.
		checkServiceConfigured(
			_userGroupImportService,
			"No user group import configured");

		try
		{
			// No tenant settings, enabled check or result mail are involved here.
			return _userGroupImportService.importUserGroups().toImportResult();
		}
		catch (ImportException e)
		{
			IMPORT_LOG.error("Import of user groups failed", e);
			throw new ImportFailedException(e.getMessage());
		}
	}
	
	/**
	 * Null check shared by both imports; the Object parameter lets it accept either service type.
	 */
	private static void checkServiceConfigured(
			@Nullable final Object service,
			@Nonnull final String errorMessage) throws ImportFailedException
	{
		if (service == null)
		{
			throw new ImportFailedException(errorMessage);
		}
	}
}
