/*
 * Accepts a multipart CSV upload and runs a person import for the caller's tenant. The request
 * first passes a permission check and checks that both optional services exist and that importing
 * is enabled. Each file part is then validated (extension, detectable charset), moved to the
 * tenant's import path and imported right away. The statistics of each import are merged into one
 * running total. Only when every part succeeds is the total mailed to the user and returned with
 * 200. Any failure returns 400 with an ImportResponse carrying only a message, and parts imported
 * before the failure stay imported.
 */
package de.braretix.connect.api.csvimport;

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

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.FilenameUtils;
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

@ParametersAreNonnullByDefault
@Hidden
@RestController
public class CSVImportUploadController {
    private static final Logger LOG = LoggerFactory.getLogger(CSVImportUploadController.class);

    /**
     * Compared case-sensitively with the extension without its dot, so "people.CSV" is rejected.
     */
    private static final String CSV_EXTENSION = "csv";

    /**
     * Both services may be null when their beans are absent. uploadCSV checks each one before use.
     */
    private final CSVImportDataProvider _csvImportDataProvider;
    private final PersonImportService _personImportService;
    private final Clock _clock;
    private final I18nService _i18nService;
    private final ImportResultMailService _mailService;

    public CSVImportUploadController(@Nullable @Qualifier("csvPersonImportDataProvider")
                                     @Autowired(required = false)
                                     CSVImportDataProvider csvImportDataProvider,
                                     @Nullable @Qualifier("personImportService")
                                     @Autowired(required = false)
                                     PersonImportService personImportService,
                                     Clock clock,
                                     I18nService i18nService,
                                     ImportResultMailService mailService) {
        _csvImportDataProvider = csvImportDataProvider;
        _personImportService = personImportService;
        _clock = clock;
        _i18nService = i18nService;
        _mailService = mailService;
    }

    @PostMapping(value = "/import/csv-upload", consumes = MediaType.MULTIPART_FORM_DATA_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<ImportResponse> uploadCSV(@AuthorizedContext AuthorizationContext authContext,
                                                    MultipartHttpServletRequest request) {
        TenantId tenantId = authContext.getTenantId();

        ImportMessages translations = _i18nService.createProxy(ImportMessages.class, authContext.getLocale());

        // A SUPERADMIN passes without the tenant permission. may() is used instead of check(), so
        // a refused caller gets the localized 400 ImportResponse.
        if (!authContext.may(Role.SUPERADMIN) && !authContext.may(tenantId, StaticPermissionAction.MANAGE)) {
            return importErrorResponse(translations.noPermissionToUploadImportFile());
        }

        if (_csvImportDataProvider == null) {
            return importErrorResponse(translations.csvDataProviderNotConfigured());
        }

        if (_personImportService == null) {
            return importErrorResponse(translations.personImportServiceNotConfigured());
        }

        // This must come after the null check above, otherwise isEnabled() would be called on
        // null.
        if (!_personImportService.isEnabled()) {
            return importErrorResponse(translations.personImportServiceNotEnabled());
        }

        // The statistics start at the current time and collect the results of every part.
        ImportStatistics statistics = new ImportStatistics(_clock.now());
        // With no file parts the loop never runs, and empty statistics are still mailed and
        // returned with 200.
        Iterator<String> fileNames = request.getFileNames();
        while (fileNames.hasNext()) {
            try {
                // getFile is looked up by a name the request itself listed. requireNonNull turns
                // an unexpected null into a NullPointerException instead of a 400 body.
                MultipartFile multipart = Objects.requireNonNull(request.getFile(fileNames.next()));
                // A failed check aborts the whole request, but imports of earlier parts are not
                // undone and no mail is sent.
                String errorMessage = checkFile(multipart, translations);
                if (errorMessage != null) {
                    return importErrorResponse(errorMessage);
                }

                // Every part is written to this same tenant path, and each is imported before the
                // next part is moved there.
                String fileName =
                        ImportFilenameUtil.getFilenameForTenant(tenantId, _csvImportDataProvider.getCsvFilename());
                FileUtils.moveMultipartFile(multipart, new File(fileName), false, _clock);

                ImportSettings importSettings = new ImportSettings(tenantId, true);

                // merge returns a new statistics value, so the result must be reassigned or this
                // part's counts are lost.
                statistics = statistics.merge(_personImportService.importPersons(importSettings));
            } catch (IOException e) {
                // IOException can come from the charset check or from the move. The client gets a
                // generic localized message, while the log keeps the cause.
                LOG.error(e.getMessage(), e);
                return importErrorResponse(translations.couldNotSaveFile());
            } catch (ImportException e) {
                LOG.error(e.getMessage(), e);
                // The import exception's own message is returned to the client unchanged.
                return importErrorResponse(e.getMessage());
            }
        }

        // This is reached only after all parts succeed, because every error path above returns
        // early.
        _mailService.sendImportResult(authContext.getUserId(), statistics);
        return ResponseEntity.ok().body(new ImportResponse(statistics.toImportResult(), null));
    }

    /**
     * Opens its own stream and closes it, which leaves the multipart free to be read again by the
     * move. When the detector finds no charset the file is accepted. Otherwise any charset name
     * the JVM supports passes.
     */
    @VisibleForTesting
    static boolean isCharsetSupported(MultipartFile multipart)
            throws IOException {
        @Nullable String charsetName;
        try (InputStream inputStream = multipart.getInputStream()) {
            charsetName = UniversalDetector.detectCharset(inputStream);
        }
        if (charsetName == null) {
            return true;
        }
        return Charset.isSupported(charsetName);
    }

    @CheckForNull
    private String checkFile(MultipartFile multipart, ImportMessages translations)
            throws IOException {
        // getOriginalFilename() may be null. FilenameUtils.getExtension then returns null, which
        // fails the comparison, so the upload is rejected as not CSV.
        if (!CSV_EXTENSION.equals(FilenameUtils.getExtension(multipart.getOriginalFilename()))) {
            return translations.fileMustBeCSV();
        }

        // The charset check runs only for files that passed the extension check, so non-CSV parts
        // are never read.
        if (!isCharsetSupported(multipart)) {
            return translations.fileMustBeUTF8Encoded();
        }
        return null;
    }

    /**
     * Every refusal and failure uses 400, whatever the cause, with a null result and only the
     * message set.
     */
    private static ResponseEntity<ImportResponse> importErrorResponse(String errorMessage) {
        return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                .body(new ImportResponse(null /* no result */, errorMessage));
    }
}
