/*
 * Declares the import module's user-facing texts as methods of a dictionary interface. The type
 * annotations give all of them one dictionary name and one key prefix. Callers get each text by
 * calling its method, and two methods take arguments that fill numbered placeholders in their
 * default text.
 */
package de.braretix.onx.migration.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Messages for Import module.
 */
@DynamicI18n.DynamicI18nDictionaryName("ImportMessages")
@Properties.KeyPrefix("Import/Messages/")
@ParametersAreNonnullByDefault
public interface ImportMessages extends DynamicPropertyMessages {
    /**
     * Default texts are used when no translation exists for a key. They are shown to users as full
     * sentences, so keep the final punctuation.
     */
    @Properties.DefaultValue("The uploaded file must be a .csv file.")
    @Nonnull
    String fileMustBeCSV();

    /**
     * The default text has a second sentence that points users to further help, so translations
     * should keep both sentences.
     */
    @Properties.DefaultValue("The uploaded file must be encoded with UTF-8. You can find more information on this at helpdesk.example.")
    @Nonnull
    String fileMustBeUTF8Encoded();

    /**
     * Both sentences end in exclamation marks, unlike most other texts here, which end in a full
     * stop.
     */
    @Properties.DefaultValue("Not a Multipart Http Request! No files to upload!")
    @Nonnull
    String notAMultipartRequest();

    /**
     * Unlike the neighbouring configuration texts, this default text has no final full stop.
     */
    @Properties.DefaultValue("PersonImportService is not configured correctly")
    @Nonnull
    String personImportServiceNotConfigured();

    @Properties.DefaultValue("Person import is not enabled.")
    @Nonnull
    String personImportServiceNotEnabled();

    /**
     * The component name appears in the default text as written, so translators should leave it as
     * it is.
     */
    @Properties.DefaultValue("CSVPersonImportDataProvider is not configured correctly.")
    @Nonnull
    String csvDataProviderNotConfigured();

    /**
     * The method name says export, but the default text refers to the account creation log.
     */
    @Properties.DefaultValue("No account creation log is configured.")
    @Nonnull
    String csvAccountExportNotConfigured();

    /**
     * The upload and download permission texts are separate methods, so each action can report its
     * own denial.
     */
    @Properties.DefaultValue("You do not have permission to upload an import file!")
    @Nonnull
    String noPermissionToUploadImportFile();

    @Properties.DefaultValue("You do not have permission to download the import file!")
    @Nonnull
    String noPermissionToDownloadImportFile();

    /**
     * This one refers to the created accounts file, not to the uploaded import file used in the
     * two texts before it.
     */
    @Properties.DefaultValue("You do not have the permission to download the created accounts file!")
    @Nonnull
    String noPermissionToDownloadAccountExportFile();

    /**
     * A plain sentence with no placeholder, so it gives no reason why saving failed.
     */
    @Properties.DefaultValue("Could not save the uploaded file.")
    @Nonnull
    String couldNotSaveFile();

    /**
     * Applies when the import file is requested but none was uploaded before.
     */
    @Properties.DefaultValue("There is no previously uploaded import file.")
    @Nonnull
    String noUploadedFile();

    /**
     * The statistics labels end in ": " so that a count can be appended directly after them.
     */
    @Properties.DefaultValue("Entries processed: ")
    @Nonnull
    String statisticsProcessedCount();

    /**
     * Same label style as the processed count, so the number goes right after the colon and space.
     */
    @Properties.DefaultValue("Entries inserted: ")
    @Nonnull
    String statisticsInsertedCount();

    @Properties.DefaultValue("Entries updated: ")
    @Nonnull
    String statisticsUpdatedCount();

    @Properties.DefaultValue("Entries skipped: ")
    @Nonnull
    String statisticsSkippedCount();

    @Properties.DefaultValue("Entries failed: ")
    @Nonnull
    String statisticsFailedCount();

    /**
     * These two labels lack the statistics prefix but keep the same trailing ": " convention for
     * an appended count.
     */
    @Properties.DefaultValue("Successful imports: ")
    @Nonnull
    String successfulImportsCount();

    @Properties.DefaultValue("Failed imports: ")
    @Nonnull
    String failedImportsCount();

    /**
     * {0} takes finishedAt and {1} takes durationMs, in parameter order. Keep both placeholders
     * when translating.
     */
    @Properties.DefaultValue("Import finished at {0} in {1} ms.")
    @Nonnull
    String statisticsSuccessMessage(String finishedAt, long durationMs);

    /**
     * A plain variant without placeholders, for when no finish time or duration is given.
     */
    @Properties.DefaultValue("Import finished.")
    @Nonnull
    String importFinished();

    /**
     * Counterpart of importFailedAt that omits the time, so it has no parameter.
     */
    @Properties.DefaultValue("Import failed.")
    @Nonnull
    String importFailed();

    /**
     * {0} takes the failedAt text.
     */
    @Properties.DefaultValue("Import failed at {0}.")
    @Nonnull
    String importFailedAt(String failedAt);

    /**
     * The importError texts introduce a list of affected persons that follows them, so they read
     * as headers.
     */
    @Properties.DefaultValue("The import of the following persons failed because they have invalid internal ids assigned.")
    @Nonnull
    String importErrorInvalidInternalId();

    /**
     * This one ends with a colon because the skipped persons follow it directly.
     */
    @Properties.DefaultValue("Skipped these persons because they are deleted in JUST:")
    @Nonnull
    String importErrorDeletedInJust();

    /**
     * Unlike the other importError headers, this one already refers to the error log itself.
     */
    @Properties.DefaultValue("The import of the following persons failed because of an exception. See the error log for details.")
    @Nonnull
    String importErrorException();

    @Properties.DefaultValue("The import of the following persons failed because they don't have an email address.")
    @Nonnull
    String importErrorMissingEmail();

    @Properties.DefaultValue("The import of the following persons failed because they don't have an external id.")
    @Nonnull
    String importErrorMissingExternalId();

    @Properties.DefaultValue("The import of the following persons failed because they don't have a firstname.")
    @Nonnull
    String importErrorMissingFirstname();

    @Properties.DefaultValue("The import of the following persons failed because they don't have a lastname.")
    @Nonnull
    String importErrorMissingLastname();

    /**
     * Reports persons that belong to a different tenant from the import's own.
     */
    @Properties.DefaultValue("The import of the following persons failed because they belong to another tenant.")
    @Nonnull
    String importErrorInvalidTenantId();

    /**
     * A standalone sentence that can be appended after a header that lacks such a pointer.
     */
    @Properties.DefaultValue("See error log for details.")
    @Nonnull
    String seeErrorLogForDetails();

    /**
     * Refers to the import log, not the error log used in the texts above.
     */
    @Properties.DefaultValue("An error occurred creating the import result summary. Please see the import log for details.")
    @Nonnull
    String errorCreatingImportResult();
}
