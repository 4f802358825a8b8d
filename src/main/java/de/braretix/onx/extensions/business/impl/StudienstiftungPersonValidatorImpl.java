/*
 * Extends the base person validation for registration by checking the applicant against a record
 * loaded by email through StudienstiftungImportService. The inherited errors are collected first.
 * A blank email, an unknown email or any field that differs from the imported person then adds
 * further errors keyed by field id, and an ImportException becomes a single error under
 * "person.*". accountExists is narrowed so that only active accounts count.
 */
package de.braretix.onx.extensions.business.impl;

import com.ellebex.toro.common.shared.i18n.ExceptionMessages;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableListMultimap;

import de.braretix.gwt.i18n.dynamic.server.I18nMessagesFactory;
import de.braretix.gwt.i18n.dynamic.shared.model.I18nMessage;
import de.braretix.onx.common.shared.i18n.StudienstiftungMessages;
import de.braretix.onx.common.shared.model.ValidationError;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.studienstiftung.business.StudienstiftungImportService;
import de.braretix.onx.person.business.impl.PersonValidatorImpl;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.model.DBPerson;

import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public class StudienstiftungPersonValidatorImpl extends PersonValidatorImpl {
    private static final Logger LOG = LoggerFactory.getLogger(StudienstiftungPersonValidatorImpl.class);
    /**
     * Declared before the two message proxies below because field initializers run top to bottom
     * and both proxies are created from it.
     */
    private final I18nMessagesFactory _messageFactory = new I18nMessagesFactory();
    private final ExceptionMessages _exceptionMsgs = _messageFactory.createProxy(ExceptionMessages.class);
    private final StudienstiftungMessages _sdvMessages = _messageFactory.createProxy(StudienstiftungMessages.class);
    private final Map<String, I18nMessage> _i18nMap = createI18nMap();
    /**
     * Injected through the setter, and it must be set before a registration with a non-blank email
     * is validated.
     */
    private StudienstiftungImportService _importService;

    public void setStudienstiftungImportService(final StudienstiftungImportService importService) {
        this._importService = importService;
    }

    @Override
    public ImmutableListMultimap<String, ValidationError> validateStaticRegistrationFields(
            final RegistrationModel registration) {

        if (LOG.isDebugEnabled()) {
            LOG.debug("Starting the validation for new user " + registration.getFirstname() + " "
                    + registration.getLastname());
        }
        final ImmutableListMultimap.Builder<String, ValidationError> result = ImmutableListMultimap.builder();

        // The builder is a list multimap, so a field can carry both an inherited error and one
        // added here, for example two entries under "person.email".
        result.putAll(super.validateStaticRegistrationFields(registration));

        try {
            final String email = registration.getEmail();
            if (StringUtil.isBlank(email)) {
                addError("person.email",
                        _messageFactory.getMessage(
                                _exceptionMsgs.isInvalid(
                                        _messageFactory.messageAsArgument(_i18nMap.get("person.email")))),
                        result);
            } else {

                // A null model means the import source does not know the email; this is reported
                // on the email field, and no field comparison takes place.
                final DatabasePersonImportModel importModel = _importService.getAndMapPersonImportModel(email, registration.getTenantId());
                if (importModel == null) {
                    addError("person.email", _messageFactory.getMessage(_sdvMessages.unknownAccount()), result);
                } else {
                    final DBPerson importedPerson = importModel.getPerson();

                    validateImportedField("person.firstname", importedPerson.getFirstName(), registration.getFirstname(),
                            result);
                    validateImportedField("person.lastname", importedPerson.getLastName(), registration.getLastname(),
                            result);
                    validateBirthday(importedPerson, registration, result);
                    validateImportedField("person.email", importedPerson.getEmail(), registration.getEmail(), result);
                }
            }
        } catch (final ImportException e) {
            LOG.error("Exception during registration: ", e);
            // Load failures are not propagated: the registration gets a catch-all "person.*"
            // error, and the errors gathered before the failure stay in the builder.
            addError("person.*", _messageFactory.getMessage(_exceptionMsgs.unableToLoadPerson(registration.getEmail())),
                    result);
        }

        final ImmutableListMultimap<String, ValidationError> fullresult = result.build();
        if (!fullresult.isEmpty()) {
            LOG.debug("Validation had errors, see stack trace.");
        }

        return fullresult;
    }

    private void validateBirthday(final DBPerson importedPerson,
            final RegistrationModel registration,
            final ImmutableListMultimap.Builder<String, ValidationError> result) {
        final DateWithoutTimezone personBirthday = importedPerson.getBirthday();
        final DateWithoutTimezone registrationBirthday = registration.getBirthday();
        // Two null birthdays pass, while one null and one set fails; two set dates fail unless
        // Dates.areOnTheSameDay accepts them.
        if (((personBirthday == null) && registrationBirthday != null)
                || ((personBirthday != null) && (registrationBirthday == null))
                || ((personBirthday != null) && !Dates.areOnTheSameDay(personBirthday, registrationBirthday))) {
            addError("person.birthday",
                    _messageFactory.getMessage(_exceptionMsgs.isInvalid(
                            _messageFactory.messageAsArgument(_i18nMap.get("person.birthday")))),
                    result);
        }
    }

    private void validateImportedField(final String fieldId,
            @Nullable final Object importedValue,
            @Nullable final Object registrationValue,
            final ImmutableListMultimap.Builder<String, ValidationError> result) {
        // Objects.equal treats two nulls as equal and a null against a value as a mismatch, so a
        // name missing on both sides passes.
        if (!Objects.equal(importedValue, registrationValue)) {
            final String message = _exceptionMsgs
                    .isInvalid(_messageFactory.messageAsArgument(_i18nMap.get(fieldId)));
            addError(fieldId, _messageFactory.getMessage(message), result);
        }
    }

    @Override
    public boolean accountExists(@Nullable final String email) {
        // A null email, no person found by email or newmail, and an inactive person all yield
        // false, so only an active account counts as existing.
        if (email != null) {
            final DBPerson dbPerson = getPersonService().getPersonByEmailOrNewmail(email);
            if (dbPerson != null) {
                return dbPerson.isActive();
            }
        }
        return false;
    }

}
