/*
 * Serves two tenant-scoped CSV files from the server's file system as attachment downloads: the
 * uploaded person import file and the file listing generated accounts. Each endpoint takes the
 * tenant from the authorization context, checks the MANAGE permission on it, resolves localized
 * messages, and then builds a per-tenant path through ImportFilenameUtil from a filename held by
 * an optional import bean. Both share downloadResponse for the file body and importErrorResponse
 * for plain-text errors, and each answers 400 when its bean is absent.
 */
package de.braretix.api.connect.csvimport;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.CSVExportGeneratedAccountsImportPostProcessorConfiguration;
import de.braretix.onx.migration.business.CSVImportDataProvider;
import de.braretix.onx.migration.business.impl.ImportFilenameUtil;
import de.braretix.onx.migration.shared.i18n.ImportMessages;

import io.swagger.v3.oas.annotations.Hidden;

import java.io.IOException;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.util.InMemoryResource;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@Hidden
@RestController
public class CSVImportController {

    /**
     * Null when no matching bean exists in the context, which the endpoints report as a 400
     * instead of the application failing to start.
     */
    private final @Nullable CSVImportDataProvider _csvImportDataProvider;

    private final @Nullable CSVExportGeneratedAccountsImportPostProcessorConfiguration _csvGeneratedAccountsConfiguration;

    private final I18nService _i18nService;

    public CSVImportController(@Qualifier("csvPersonImportDataProvider") @Autowired(
        required = false) final @Nullable CSVImportDataProvider csvImportDataProvider,
            @Autowired(
                required = false) final @Nullable CSVExportGeneratedAccountsImportPostProcessorConfiguration csvGeneratedAccountsConfiguration,
            final I18nService i18nService) {
        _csvImportDataProvider = csvImportDataProvider;
        _csvGeneratedAccountsConfiguration = csvGeneratedAccountsConfiguration;
        _i18nService = i18nService;
    }

    @GetMapping("/import/csv-download")
    public ResponseEntity<?> downloadCSV(@AuthorizedContext final AuthorizationContext authContext)
            throws IOException {
        final TenantId tenantId = authContext.getTenantId();
        // The permission check runs before any bean or file lookup, even for requests that would
        // end in an error.
        authContext.check(tenantId, StaticPermissionAction.MANAGE);

        // Error messages are looked up in the caller's locale through a proxy of the
        // ImportMessages interface.
        final ImportMessages translations = _i18nService.createProxy(ImportMessages.class, authContext.getLocale());
        if (_csvImportDataProvider == null) {
            return importErrorResponse(HttpStatus.BAD_REQUEST, translations.csvDataProviderNotConfigured());
        }
        final String fileName =
            ImportFilenameUtil.getFilenameForTenant(tenantId, _csvImportDataProvider.getCsvFilename());
        final FileSystemResource res = new FileSystemResource(fileName);
        // No file at the tenant path is answered with 404 and the localized no-upload message.
        if (!res.exists()) {
            return importErrorResponse(HttpStatus.NOT_FOUND, translations.noUploadedFile());
        }
        // The attachment name is the last path segment of the tenant file, not the full path.
        return downloadResponse(res, res.getFilename());
    }

    @GetMapping("/import/csv-accounts-download")
    public ResponseEntity<?> downloadCreatedAccountsCSV(@AuthorizedContext final AuthorizationContext authContext)
            throws IOException {
        final TenantId tenantId = authContext.getTenantId();
        authContext.check(tenantId, StaticPermissionAction.MANAGE);

        final ImportMessages translations = _i18nService.createProxy(ImportMessages.class, authContext.getLocale());
        if (_csvGeneratedAccountsConfiguration == null) {
            return importErrorResponse(HttpStatus.BAD_REQUEST, translations.csvAccountExportNotConfigured());
        }
        final String fileName = ImportFilenameUtil.getFilenameForTenant(tenantId,
            _csvGeneratedAccountsConfiguration.getOutputFilename());
        final FileSystemResource fileSystemResource = new FileSystemResource(fileName);
        // If no accounts file exists yet, the body is an in-memory header line of the six
        // configured column names joined by ';', e.g. columns A to F give "A;B;C;D;E;F", while the
        // attachment name still comes from the absent file's path.
        return downloadResponse(fileSystemResource.exists() ? fileSystemResource
                : new InMemoryResource(
                    Joiner.on(';')
                        .join(_csvGeneratedAccountsConfiguration.getIdColumnName(),
                            _csvGeneratedAccountsConfiguration.getGivenNameColumnName(),
                            _csvGeneratedAccountsConfiguration.getSurnameColumnName(),
                            _csvGeneratedAccountsConfiguration.getEmailColumnName(),
                            _csvGeneratedAccountsConfiguration.getPasswordColumnName(),
                            _csvGeneratedAccountsConfiguration.getDateColumnName())),
            fileSystemResource.getFilename());
    }

    /**
     * Sends the resource as octet-stream with Content-Length read from the resource, which is the
     * file's size on disk or the in-memory header's byte count; the filename is encoded as UTF-8
     * in the Content-Disposition header so non-ASCII names survive.
     */
    private static ResponseEntity<?> downloadResponse(final Resource resource, final String filename)
            throws IOException {
        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        headers.setContentLength(resource.contentLength());
        headers.setContentDisposition(ContentDisposition.attachment().filename(filename, Charsets.UTF_8).build());
        return ResponseEntity.ok().headers(headers).body(resource);
    }

    /**
     * Errors are sent as text/plain with the localized message as the whole body, which is why the
     * endpoints return ResponseEntity<?>.
     */
    private static ResponseEntity<String> importErrorResponse(final HttpStatus status, final String errorMessage) {
        return ResponseEntity.status(status).contentType(MediaType.TEXT_PLAIN).body(errorMessage);
    }
}
