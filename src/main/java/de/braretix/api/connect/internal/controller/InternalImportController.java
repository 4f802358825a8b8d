/*
 * Exposes internal HTTP endpoints that start or run imports: one hands off to the import queue,
 * and two run a person or user-group import within the request and return its result. The person
 * and user-group import services are optional beans. Each import endpoint therefore checks the
 * caller's permission first, then turns a missing service into a ServiceException, and for persons
 * also a disabled one. An ImportException is written to a dedicated import logger and rethrown as
 * a ServiceException that carries only its message. The person import also resolves its tenant
 * from an injected supplier and mails the statistics to the requesting user.
 */
package de.braretix.api.connect.internal.controller;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportServiceQueue;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.UserGroupImportService;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.shared.i18n.ImportMessages;
import de.braretix.onx.migration.shared.model.ImportResult;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;

import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Hidden
@RestController
@RequestMapping("/internal/import")
public class InternalImportController {
    /**
     * Named by category rather than by class, so failures from both import endpoints land in the
     * "IMPORTLOG" logger.
     */
    private static final Logger IMPORT_LOG = LoggerFactory.getLogger("IMPORTLOG");
    private final ImportServiceQueue _importServiceQueue;
    /**
     * Injected with required = false, so this can be null and must pass checkServiceConfigured
     * before any call on it.
     */
    private final PersonImportService _personImportService;
    private final I18nService _i18nService;
    private final ImportResultMailService _mailService;

    /**
     * Also optional and possibly null, guarded the same way before use.
     */
    private final UserGroupImportService _userGroupImportService;

    /**
     * Resolved on each person import call rather than once at construction, so every run asks the
     * supplier for its tenant anew.
     */
    private final Supplier<TenantId> _tenantIdSupplier;

    @Autowired
    public InternalImportController(
                final ImportServiceQueue importServiceQueue,
                @Autowired(required = false) final @Qualifier("personImportService") PersonImportService personImportService,
                final I18nService i18nService,
                final ImportResultMailService mailService,
                @Autowired(required = false) final UserGroupImportService userGroupImportService,
                final @Qualifier("importTenantIdSupplier") Supplier<TenantId> tenantIdSupplier) {
        _importServiceQueue = importServiceQueue;
        _personImportService = personImportService;
        _i18nService = i18nService;
        _mailService = mailService;
        _userGroupImportService = userGroupImportService;
        _tenantIdSupplier = tenantIdSupplier;
    }

    @Operation(description = "Start the import queue.")
    @RequestMapping(method = RequestMethod.GET, path = "/startImport")
    public void startImport() {
        _importServiceQueue.startImport();
    }

    @PostMapping("/externalPersons")
    public ImportResult importExternalPersons(
                @AuthorizedContext final AuthorizationCheckContextWithUserId authContext)
            throws ServiceException {
        // Runs before the configuration checks below, so the permission is evaluated before
        // anything about the service setup is reported.
        authContext.check(StaticAction.ADMIN_IMPORT_EXTERNAL_PERSONS);

        // Resolves the error texts in the caller's locale, so the configuration errors below are
        // localized.
        final ImportMessages translations =
                _i18nService.createProxy(ImportMessages.class, authContext.getLocale());

        // Must precede the isEnabled call: a missing optional bean then yields a ServiceException
        // instead of a NullPointerException.
        checkServiceConfigured(_personImportService, translations.personImportServiceNotConfigured());
        if (!_personImportService.isEnabled()) {
            throw new ServiceException(translations.personImportServiceNotEnabled());
        }

        try {
            final TenantId tenantId = _tenantIdSupplier.get();
            final ImportSettings importSettings = new ImportSettings(tenantId);
            // The import runs synchronously inside the request, and its statistics feed both the
            // response and the mail.
            final ImportStatistics statistics = _personImportService.importPersons(importSettings);
            final ImportResult result = statistics.toImportResult();
            // Reached only when importPersons returned normally, and the mail goes to the user who
            // made the request.
            _mailService.sendImportResult(authContext.getUserId(), statistics);
            return result;
        } catch (final ImportException e) {
            IMPORT_LOG.error("Import of persons failed", e);
            // Only the message reaches the caller; the stack trace stays in the import log written
            // just above.
            throw new ServiceException(e.getMessage());
        }
    }

    @PostMapping("/externalUserGroups")
    public ImportResult importExternalUserGroups(
            @AuthorizedContext final AuthorizationCheckContextWithUserId authContext)
            throws ServiceException {
        authContext.check(StaticAction.ADMIN_IMPORT_EXTERNAL_PERSONS);

        // Unlike the person import, this message is a fixed string, there is no enabled check, and
        // the import takes no settings or tenant.
        checkServiceConfigured(_userGroupImportService, "No user group import configured");

        try {
            return _userGroupImportService.importUserGroups().toImportResult();
        } catch (final ImportException e) {
            IMPORT_LOG.error("Import of user groups failed", e);
            throw new ServiceException(e.getMessage());
        }
    }

    private static void checkServiceConfigured(final @Nullable Object service, final String errorMessage)
            throws ServiceException {
        if (service == null) {
            throw new ServiceException(errorMessage);
        }
    }
}
