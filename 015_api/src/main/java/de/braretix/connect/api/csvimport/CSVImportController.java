/*
 * Serves two tenant-scoped CSV downloads as file attachments: the person-import file that the
 * upload endpoint stores, and the file of accounts generated by the import. Both endpoints follow
 * the same path. They check MANAGE permission on the caller's own tenant, build messages in the
 * caller's locale, and turn the tenant id and a configured file name into a path with
 * ImportFilenameUtil. The resulting resource then goes to downloadResponse. Each endpoint relies
 * on an optional collaborator and answers 400 with a plain-text message when that collaborator is
 * absent. A missing person-import file gives 404, while a missing accounts file is replaced by a
 * header-only CSV.
 */
package de.braretix.connect.api.csvimport;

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

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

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

@ParametersAreNonnullByDefault
@Hidden
@RestController
public class CSVImportController {
    /**
     * May be null when no bean with this qualifier exists. In that case downloadCSV answers 400
     * before any file path is built.
     */
    private final CSVImportDataProvider _csvImportDataProvider;
    /**
     * May be null. downloadCreatedAccountsCSV then answers 400, and when it is set it supplies
     * both the output file name and the six header column names.
     */
    private final CSVExportGeneratedAccountsImportPostProcessorConfiguration _csvGeneratedAccountsConfiguration;
    private final I18nService _i18nService;

    public CSVImportController(@Nullable @Qualifier("csvPersonImportDataProvider")
                               CSVImportDataProvider csvImportDataProvider,
                               @Nullable CSVExportGeneratedAccountsImportPostProcessorConfiguration csvGeneratedAccountsConfiguration,
                               I18nService i18nService) {
        _csvImportDataProvider = csvImportDataProvider;
        _csvGeneratedAccountsConfiguration = csvGeneratedAccountsConfiguration;
        _i18nService = i18nService;
    }

    @GetMapping("/import/csv-download")
    public ResponseEntity<?> downloadCSV(@AuthorizedContext AuthorizationContext authContext)
            throws IOException {
        TenantId tenantId = authContext.getTenantId();
        // Permission is checked on the tenant taken from the context itself, so a caller can only
        // reach its own tenant's file.
        authContext.check(tenantId, StaticPermissionAction.MANAGE);

        // Translations are needed here only for the error bodies.
        ImportMessages translations = _i18nService.createProxy(ImportMessages.class, authContext.getLocale());

        if (_csvImportDataProvider == null) {
            return importErrorResponse(HttpStatus.BAD_REQUEST, translations.csvDataProviderNotConfigured());
        }

        // The upload controller derives its target path with the same call and the same provider,
        // so this reads the file that the upload stored for this tenant.
        String fileName = ImportFilenameUtil.getFilenameForTenant(tenantId, _csvImportDataProvider.getCsvFilename());
        FileSystemResource res = new FileSystemResource(fileName);

        // Nothing uploaded yet gives 404 with a localized text body rather than an empty download.
        if (!res.exists()) {
            return importErrorResponse(HttpStatus.NOT_FOUND, translations.noUploadedFile());
        }

        // getFilename() yields only the last path segment, so the client never sees the server
        // directory.
        return downloadResponse(res, res.getFilename());
    }

    @GetMapping("/import/csv-accounts-download")
    public ResponseEntity<?> downloadCreatedAccountsCSV(@AuthorizedContext AuthorizationContext authContext)
            throws IOException {
        TenantId tenantId = authContext.getTenantId();
        authContext.check(tenantId, StaticPermissionAction.MANAGE);

        ImportMessages translations = _i18nService.createProxy(ImportMessages.class, authContext.getLocale());

        if (_csvGeneratedAccountsConfiguration == null) {
            return importErrorResponse(HttpStatus.BAD_REQUEST, translations.csvAccountExportNotConfigured());
        }

        String fileName =
                ImportFilenameUtil.getFilenameForTenant(tenantId, _csvGeneratedAccountsConfiguration.getOutputFilename());
        FileSystemResource fileSystemResource = new FileSystemResource(fileName);

        // When the output file does not exist yet, the client still gets a CSV, consisting only of
        // the six configured column names joined by ';'. For columns A to F the body is
        // "A;B;C;D;E;F" with no line break. The attachment name comes from the path in both cases.
        return downloadResponse(fileSystemResource.exists()
                ? fileSystemResource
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
     * contentLength() is read before the body is sent, which is why IOException propagates. The
     * UTF-8 charset makes Spring encode non-ASCII file names in the Content-Disposition header.
     */
    private static ResponseEntity<?> downloadResponse(Resource resource, String filename)
            throws IOException {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        headers.setContentLength(resource.contentLength());
        headers.setContentDisposition(
                ContentDisposition.attachment().filename(filename, Charsets.UTF_8).build());

        return ResponseEntity.ok().headers(headers).body(resource);
    }

    /**
     * Errors from this controller are plain text, unlike the JSON ImportResponse errors of the
     * upload endpoint.
     */
    private static ResponseEntity<String> importErrorResponse(HttpStatus status, String errorMessage) {
        return ResponseEntity.status(status).contentType(MediaType.TEXT_PLAIN).body(errorMessage);
    }
}
