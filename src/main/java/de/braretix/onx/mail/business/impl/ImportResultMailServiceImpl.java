/*
 * Builds and sends the two mails about a user import: a failure notice to one configured address,
 * and a result summary to a given person. Each path resolves a MailReceiver, loads localized
 * messages for that receiver's language, formats dates in the receiver's time zone and passes a
 * finished model to the mail service. The result path translates each error type into a localized
 * heading and computes how long the run took. Both model classes are inner classes that fetch the
 * header, footer and theme models from the mail model service when constructed.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.ServerLocalizedMessages;
import de.braretix.onx.common.business.impl.ServerDateFormatter;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.mail.business.MailModelService;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.ImportFailedMailModel;
import de.braretix.onx.mail.business.model.ImportResultMailModel;
import de.braretix.onx.mail.business.model.MailReceiver;
import de.braretix.onx.mail.business.model.MailReceivers;
import de.braretix.onx.mail.business.model.ThemeMailModel;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.shared.i18n.ImportMessages;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;
import de.braretix.toolbox.clock.Clock;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ImportResultMailServiceImpl implements ImportResultMailService {

    /**
     * Field-injected by Spring. No constructor sets these, so the service works only after
     * injection has run.
     */
    @Autowired
    MailService _mailService;

    @Autowired
    PersonService _personService;

    @Autowired
    MailModelService _mailModelService;

    @Autowired
    Settings _settings;

    @Autowired
    I18nService _i18nService;

    @Autowired
    Clock _clock;

    @Autowired
    TenantService _tenantService;

    /**
     * Puts the tenant name and id in front of the error, and uses the id's string form when no
     * tenant is found. A null error becomes an empty string, so the text then ends right after the
     * colon.
     */
    @Override
    public void notifyImportFailed(@Nullable final String error, final TenantId tenantId) {
        // The failure recipient is one address for all tenants, so the mail says whose import failed.
        final String tenantName = _tenantService.getTenantById(tenantId)
                .map(Tenant::getName)
                .orElse(tenantId.toString());
        notifyImportFailed("Tenant " + tenantName + " (" + tenantId + "): " + Strings.nullToEmpty(error));
    }

    @Override
    public void notifyImportFailed(final String error) {
        // With no failure recipient configured, failures are not mailed at all and the method
        // returns quietly.
        final String email = _settings.getFailedImportResultRecipient();
        if (StringUtil.isBlank(email)) {
            return;
        }

        // The receiver is built from a bare address plus settings, so no person record supplies
        // its locale or time zone here.
        final MailReceiver receiver = MailReceivers.forEmail(email, _settings);
        // Messages are looked up by language code alone, not by the full locale.
        final ServerLocalizedMessages lm = _i18nService.getLocalizedMessages(receiver.getLocale().getLanguage());

        // Dates are formatted in the receiver's time zone, so the same instant reads differently
        // for receivers in different zones.
        final DateFormatter formatter = new ServerDateFormatter(lm, receiver.getTimeZone());

        final String subject = lm.importMessages().importFailed();

        // The end date shown is the clock time when the notice is built, not a time stored with
        // the failed import.
        final ImportFailedMailModel mailModel =
                new ImportFailedMailModelImpl(
                        subject,
                        receiver,
                        error,
                        formatter.formatDateTime(_clock.now().toDate()));

        _mailService.sendEmail(mailModel);
    }

    @Override
    public void sendImportResult(final PersonId recipientId, final ImportStatistics importStatistics) {
        final DBPerson recipient = _personService.getPersonByIdNotNull(recipientId);
        // Locale and time zone come from the person who receives the summary.
        final MailReceiver receiver = MailReceivers.forPerson(recipient, _settings);
        final ServerLocalizedMessages lm = _i18nService.getLocalizedMessages(receiver.getLocale().getLanguage());

        final ImportResultMailModel mailModel = createMailModel(lm, importStatistics, receiver);

        _mailService.sendEmail(mailModel);
    }

    /**
     * Turns import statistics into a mail model. It holds the localized subject, formatted start
     * and end times, the run time in milliseconds, the counters, and the error lists keyed by
     * translated heading.
     */
    @Nonnull
    private ImportResultMailModel createMailModel(final ServerLocalizedMessages localizedMessages, final ImportStatistics importStatistics, final MailReceiver receiver) {
        final DateFormatter formatter = new ServerDateFormatter(localizedMessages, receiver.getTimeZone());

        final String subject = localizedMessages.importMessages().importFinished();

        final DateTime startDate = importStatistics.getStartTime();
        // An import with no end time yet is measured up to now. Example: a start of 10:00:00, no
        // end time and a clock reading of 10:05:30 give a duration of 330000 ms.
        final DateTime endDate = MoreObjects.firstNonNull(importStatistics.getEndTime(), _clock.now());
        final long duration = endDate.getMillis() - startDate.getMillis();

        // Each error type becomes one entry, with the localized heading as key and that type's
        // messages as value. ImmutableMap.Builder keeps insertion order, so the mail lists types
        // in the order of this map. It throws on duplicate keys at build time, so every heading
        // must be distinct.
        final ImmutableMap<ImportStatistics.ImportErrorType, Collection<String>> errors = importStatistics
                .getErrors().asMap();
        final ImmutableMap.Builder<String, Collection<String>> errorMessages = ImmutableMap.builder();

        for (final Iterator<Map.Entry<ImportStatistics.ImportErrorType, Collection<String>>> iterator = errors.entrySet().iterator(); iterator
                .hasNext();) {
            final Map.Entry<ImportStatistics.ImportErrorType, Collection<String>> entry = iterator.next();
            final String message = translateImportErrorType(entry.getKey(), localizedMessages);
            errorMessages.put(message, entry.getValue());
        }

        // The arguments must match the constructor order: the five counters go processed,
        // inserted, updated, skipped, failed, then receiver and errors, and last successful before
        // failed imports. Most are ints, so swapping two would still compile.
        return new ImportResultMailModelImpl(subject,
                formatter.formatDateTime(startDate.toDate()),
                formatter.formatDateTime(endDate.toDate()),
                duration,
                importStatistics.getProcessedCount(),
                importStatistics.getInsertCount(),
                importStatistics.getUpdateCount(),
                importStatistics.getSkippedCount(),
                importStatistics.getFailedCount(),
                receiver,
                errorMessages.build(),
                importStatistics.getSuccessfulImports(),
                importStatistics.getFailedImports());
    }

    /**
     * Maps each listed error type to its localized message. Any type not listed reaches the
     * default branch, which returns null, so the switch has to grow along with the enum.
     */
    private String translateImportErrorType(final ImportStatistics.ImportErrorType type, final ServerLocalizedMessages translations) {
        final ImportMessages importMessages = translations.importMessages();
        switch (type) {
        case DELETED_IN_JUST:
            return importMessages.importErrorDeletedInJust();
        case EXCEPTION:
            return importMessages.importErrorException();
        case INVALID_INTERNAL_ID:
            return importMessages.importErrorInvalidInternalId();
        case MISSING_EMAIL:
            return importMessages.importErrorMissingEmail();
        case MISSING_EXTERNAL_ID:
            return importMessages.importErrorMissingExternalId();
        case MISSING_FIRSTNAME:
            return importMessages.importErrorMissingFirstname();
        case MISSING_LASTNAME:
            return importMessages.importErrorMissingLastname();
        case INVALID_TENANT_ID:
            return importMessages.importErrorInvalidTenantId();
        default:
            return null;
        }
    }

    /**
     * Non-static so its field initializers can reach the outer service's mail model service.
     * Header, footer and theme are fetched once per instance, when the model is created.
     */
    @ParametersAreNonnullByDefault
    private final class ImportFailedMailModelImpl implements ImportFailedMailModel {
        private final String _subject;
        private final MailReceiver _receiver;
        private final String _error;
        private final String _endDate;

        /**
         * Runs before the constructor body and uses the enclosing service's _mailModelService.
         */
        private final HeaderMailModel _headerModel = _mailModelService.getHeaderMailModel();

        private final FooterMailModel _footerModel = _mailModelService.getFooterMailModel();

        private final ThemeMailModel _themeModel = _mailModelService.getThemeMailModel();

        private ImportFailedMailModelImpl(final String subject,
                final MailReceiver receiver,
                final String error, final String endDate) {
            super();
            _subject = subject;
            _receiver = receiver;
            _error = error;
            _endDate = endDate;
        }

        @Override
        public String getError() {
            return _error;
        }

        @Override
        public String getEndDate() {
            return _endDate;
        }

        @Override
        public String getSubject() {
            return _subject;
        }

        @Override
        public MailReceiver getReceiver() {
            return _receiver;
        }

        @Override
        public HeaderMailModel getHeader() {
            return _headerModel;
        }

        @Override
        public FooterMailModel getFooter() {
            return _footerModel;
        }

        @Override
        public ThemeMailModel getTheme() {
            return _themeModel;
        }
    }

    /**
     * Holds the summary values for the result mail. Like the failure model, it takes its header,
     * footer and theme from the mail model service at construction.
     */
    @ParametersAreNonnullByDefault
    private final class ImportResultMailModelImpl implements ImportResultMailModel {

        private final String _subject;
        private final MailReceiver _receiver;
        private final String _startDate;
        private final String _endDate;
        /**
         * Run time in milliseconds, end minus start.
         */
        private final long _duration;
        private final int _processed;
        private final int _inserted;
        private final int _updated;
        private final int _skipped;
        private final int _failed;
        /**
         * Taken from the successful and failed import counts of ImportStatistics, separate from
         * the _failed counter.
         */
        private final int _successfulImports;
        private final int _failedImports;
        /**
         * Keys are localized error headings and values that type's messages, in the order the
         * builder received them.
         */
        private final Map<String, Collection<String>> _errors;

        private final HeaderMailModel _headerModel = _mailModelService.getHeaderMailModel();

        private final FooterMailModel _footerModel = _mailModelService.getFooterMailModel();

        private final ThemeMailModel _themeModel = _mailModelService.getThemeMailModel();

        private ImportResultMailModelImpl(
                final String subject,
                final String startDate,
                final String endDate,
                final long duration,
                final int processed,
                final int inserted,
                final int updated,
                final int skipped,
                final int failed,
                final MailReceiver receiver,
                final Map<String, Collection<String>> errors,
                final int successfulImports,
                final int failedImports) {
            super();
            _subject = subject;
            _receiver = receiver;
            _startDate = startDate;
            _endDate = endDate;
            _duration = duration;
            _processed = processed;
            _inserted = inserted;
            _updated = updated;
            _skipped = skipped;
            _failed = failed;
            _errors = errors;
            _successfulImports = successfulImports;
            _failedImports = failedImports;
        }

        @Override
        public String getSubject() {
            return _subject;
        }

        @Override
        public MailReceiver getReceiver() {
            return _receiver;
        }

        @Override
        public HeaderMailModel getHeader() {
            return _headerModel;
        }

        @Override
        public FooterMailModel getFooter() {
            return _footerModel;
        }

        @Override
        public ThemeMailModel getTheme() {
            return _themeModel;
        }

        @Override
        public String getStartDate() {
            return _startDate;
        }

        @Override
        public String getEndDate() {
            return _endDate;
        }

        @Override
        public long getDuration() {
            return _duration;
        }

        @Override
        public int getProcessed() {
            return _processed;
        }

        @Override
        public int getInserted() {
            return _inserted;
        }

        @Override
        public int getUpdated() {
            return _updated;
        }

        @Override
        public int getSkipped() {
            return _skipped;
        }

        @Override
        public int getFailed() {
            return _failed;
        }

        @Override
        public Map<String, Collection<String>> getErrors() {
            return _errors;
        }

        @Override
        public int getFailedImports() {
            return _failedImports;
        }

        @Override
        public int getSuccessfulImports() {
            return _successfulImports;
        }
    }
}
