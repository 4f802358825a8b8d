/*
 * Accepts multipart uploads of person import CSV files for the caller's tenant, stores each file
 * at the tenant's import path and runs the person import on it. The endpoint checks permission and
 * the optional import beans, then loops over every uploaded part: checkFile validates extension
 * and detected charset, FileUtils moves the part into place, and PersonImportService imports it,
 * with statistics merged across parts. Once all parts succeed, a result mail goes to the uploading
 * user and the merged statistics are returned as JSON. Every failure returns 400 with an
 * ImportResponse holding only the error message.
 */
package de.braretix.api.connect.csvimport;

import com.google.common.annotations.VisibleForTesting;

import de.braretix.common.clock.Clock;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.common.shared.server.util.FileUtils;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.CSVImportDataProvider;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.impl.ImportFilenameUtil;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.shared.i18n.ImportMessages;
import de.braretix.onx.migration.shared.model.ImportResponse;
import de.braretix.permission.client.model.Role;

import io.swagger.v3.oas.annotations.Hidden;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Objects;

import org.apache.commons.io.FilenameUtils;
import org.jspecify.annotations.Nullable;
import org.mozilla.universalchardet.UniversalDetector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Hidden
@RestController
public class CSVImportUploadController {

    private static final Logger LOG = LoggerFactory.getLogger(CSVImportUploadController.class);

    private static final String CSV_EXTENSION = "csv";

    private final @Nullable CSVImportDataProvider _csvImportDataProvider;

    private final @Nullable PersonImportService _personImportService;

    private final Clock _clock;

    private final I18nService _i18nService;

    private final ImportResultMailService _mailService;

    public CSVImportUploadController(@Qualifier("csvPersonImportDataProvider") @Autowired(
        required = false) final @Nullable CSVImportDataProvider csvImportDataProvider,
            @Qualifier("personImportService") @Autowired(
                required = false) final @Nullable PersonImportService personImportService,
            final Clock clock, final I18nService i18nService, final ImportResultMailService mailService) {
        _csvImportDataProvider = csvImportDataProvider;
        _personImportService = personImportService;
        _clock = clock;
        _i18nService = i18nService;
        _mailService = mailService;
    }

    @PostMapping(value = "/import/csv-upload", consumes = { "multipart/form-data" }, produces = {
            MediaType.APPLICATION_JSON_VALUE })
    public ResponseEntity<ImportResponse> uploadCSV(@AuthorizedContext final AuthorizationContext authContext,
            final MultipartHttpServletRequest request) {
        final TenantId tenantId = authContext.getTenantId();
        final ImportMessages translations = _i18nService.createProxy(ImportMessages.class, authContext.getLocale());
        // Superadmins pass regardless of tenant; other callers need MANAGE on their own tenant. A
        // denied caller gets a 400 with a message rather than an exception.
        if (!authContext.may(Role.SUPERADMIN) && !authContext.may(tenantId, StaticPermissionAction.MANAGE)) {
            return importErrorResponse(translations.noPermissionToUploadImportFile());
        }

        if (_csvImportDataProvider == null) {
            return importErrorResponse(translations.csvDataProviderNotConfigured());
        }

        if (_personImportService == null) {
            return importErrorResponse(translations.personImportServiceNotConfigured());
        }

        // The service bean can exist yet be disabled, which is reported separately from its
        // absence.
        if (!_personImportService.isEnabled()) {
            return importErrorResponse(translations.personImportServiceNotEnabled());
        }

        // Statistics start at the current clock time and each part's import result is merged in;
        // with no uploaded parts the loop is skipped and these initial statistics are mailed and
        // returned.
        ImportStatistics statistics = new ImportStatistics(_clock.now());
        final Iterator<String> fileNames = request.getFileNames();
        while (fileNames.hasNext()) {
            try {
                final MultipartFile multipart = request.getFile(fileNames.next());
                // A part name without a file makes requireNonNull throw NullPointerException,
                // which neither catch clause below handles.
                Objects.requireNonNull(multipart);
                final String errorMessage = checkFile(multipart, translations);
                if (errorMessage != null) {
                    // Any invalid part ends the whole request at once; nothing here undoes imports
                    // of earlier parts, and no result mail is sent.
                    return importErrorResponse(errorMessage);
                }

                // Every part is moved to the same tenant path, built from the provider's filename,
                // right before that file is imported.
                final String fileName =
                    ImportFilenameUtil.getFilenameForTenant(tenantId, _csvImportDataProvider.getCsvFilename());
                FileUtils.moveMultipartFile(multipart, new File(fileName), false, _clock);

                final ImportSettings importSettings = new ImportSettings(tenantId, true);
                statistics = statistics.merge(_personImportService.importPersons(importSettings));
            } catch (final IOException e) {
                LOG.error(e.getMessage(), e);
                return importErrorResponse(translations.couldNotSaveFile());
            } catch (final ImportException e) {
                LOG.error(e.getMessage(), e);
                return importErrorResponse(e.getMessage());
            }
        }

        _mailService.sendImportResult(authContext.getUserId(), statistics);

        return ResponseEntity.ok().body(new ImportResponse(statistics.toImportResult(), null));
    }

    @VisibleForTesting
    static boolean isCharsetSupported(final MultipartFile multipart) throws IOException {
        final String charsetName;
        try (final InputStream in = multipart.getInputStream()) {
            charsetName = UniversalDetector.detectCharset(in);
        }
        if (charsetName == null) {
            return true;
        }

        return Charset.isSupported(charsetName);
    }

    private @Nullable String checkFile(final MultipartFile multipart, final ImportMessages translations)
            throws IOException {
        // The extension check is exact and case-sensitive: "people.csv" passes, while
        // "people.CSV", a name with no extension, or a missing original filename fail.
        if (!CSV_EXTENSION.equals(FilenameUtils.getExtension(multipart.getOriginalFilename()))) {
            return translations.fileMustBeCSV();
        }

        if (!isCharsetSupported(multipart)) {
            return translations.fileMustBeUTF8Encoded();
        }

        // null means the part passed both checks.
        return null;
    }

    /**
     * The message may be null, e.g. when an ImportException carries none.
     */
    private static ResponseEntity<ImportResponse> importErrorResponse(final @Nullable String errorMessage) {
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(new ImportResponse(null, errorMessage));
    }
}
