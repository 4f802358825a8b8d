/*
 * Validates person records, account-settings changes, name changes and registration forms, and
 * reports the failures per field id. Each public entry point creates its own ImmutableListMultimap
 * builder and passes it down through the shared private checks for names, lengths, email and
 * password, which only append errors; the entry point then builds the result. Some entry points
 * return the multimap itself and others its asMap view. Field widths come from FIELD_LENGTHS, and
 * the texts come from message proxies created by one I18nMessagesFactory. Email checks use the
 * pattern from Settings and then ask PersonDAO for another owner, while strength checks delegate
 * to PasswordCheck.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.i18n.BasicConstants;
import com.ellebex.toro.common.shared.i18n.ExceptionConstants;
import com.ellebex.toro.common.shared.i18n.ExceptionMessages;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

import de.braretix.gwt.i18n.dynamic.server.I18nMessagesFactory;
import de.braretix.gwt.i18n.dynamic.shared.model.I18nMessage;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ValidationError;
import de.braretix.onx.common.shared.model.ValidationResult;
import de.braretix.onx.common.shared.util.PasswordCheck;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonTestValidator;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.NameSettings;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Checks person data before it is stored: required fields, field lengths, the form of email
 * addresses and that no other person of the same tenant uses them, and the strength of passwords.
 * Errors are keyed by the field id of the {@link de.braretix.onx.common.shared.model.Field}
 * annotations, for example "person.email".
 */
@Service("personValidator")
@ParametersAreNonnullByDefault
public class PersonValidatorImpl implements PersonTestValidator {

	/**
	 * These ids are the keys of the error multimap and of FIELD_LENGTHS, so a field reported here
	 * lines up with the form field of the same id.
	 */
	protected static final String FIELD_TITLE = "person.title";
	protected static final String FIELD_FIRSTNAME = "person.firstname";
	protected static final String FIELD_LASTNAME = "person.lastname";
	protected static final String FIELD_EMAIL = "person.email";
	protected static final String FIELD_NEW_EMAIL = "person.new.email";
	protected static final String FIELD_PASSWORD = "person.password";
	protected static final String FIELD_BIRTHDAY = "person.birthday";
	protected static final String FIELD_ADDITIONAL_TITLE = "person.additionalTitle";
	/**
	 * The birthday and both terms ids have no entry in FIELD_LENGTHS, so validateLength never
	 * reports them.
	 */
	protected static final String FIELD_TERMS = "person.terms";
	protected static final String FIELD_ADDITIONAL_TERMS = "person.additionalTerms";

	/**
	 * The widths of the text columns the fields are stored in.
	 */
	private static final ImmutableMap<String, Integer> FIELD_LENGTHS = ImmutableMap.<String, Integer>builder()
			.put(FIELD_TITLE, 255)
			.put(FIELD_FIRSTNAME, 255)
			.put(FIELD_LASTNAME, 255)
			.put(FIELD_EMAIL, 255)
			.put(FIELD_NEW_EMAIL, 255)
			.put(FIELD_PASSWORD, 255)
			.put(FIELD_ADDITIONAL_TITLE, 255)
			.build();

	/**
	 * Java initialises instance fields in textual order, so this factory must stay declared above
	 * the proxies that are created from it.
	 */
	private final I18nMessagesFactory _validatorMessageFactory = new I18nMessagesFactory();
	private final ExceptionConstants _exceptionConstants = _validatorMessageFactory.createProxy(ExceptionConstants.class);
	private final ExceptionMessages _exceptionMessages = _validatorMessageFactory.createProxy(ExceptionMessages.class);
	private final BasicConstants _basicConstants = _validatorMessageFactory.createProxy(BasicConstants.class);
	private final ProfileConstants _profileConstants = _validatorMessageFactory.createProxy(ProfileConstants.class);

	/**
	 * Lazy, because the person service itself is built with this validator.
	 */
	@Autowired
	@Lazy
	private PersonService _personService;

	@Autowired
	private PersonDAO _personDAO;

	@Autowired
	private Settings _settings;

	@Autowired
	private PasswordCheck _passwordCheck;

	@Nonnull
	protected PersonService getPersonService() {
		// With @Lazy on an autowired field, Spring injects a proxy that resolves the real service
		// on first use, which breaks the construction cycle.
		return _personService;
	}

	/**
	 * The label of each field, as a message that can be passed as argument to other messages.
	 */
	@Nonnull
	protected Map<String, I18nMessage> createI18nMap() {
		// A new HashMap is built on each call, so callers may change it freely. The birthday id
		// has a label here but no width, and the terms ids have neither.
		final Map<String, I18nMessage> result = new HashMap<>();
		result.put(FIELD_TITLE, _validatorMessageFactory.getMessage(_profileConstants.title()));
		result.put(FIELD_FIRSTNAME, _validatorMessageFactory.getMessage(_profileConstants.firstName()));
		result.put(FIELD_LASTNAME, _validatorMessageFactory.getMessage(_profileConstants.lastName()));
		result.put(FIELD_EMAIL, _validatorMessageFactory.getMessage(_profileConstants.email()));
		result.put(FIELD_NEW_EMAIL, _validatorMessageFactory.getMessage(_profileConstants.newEmail()));
		result.put(FIELD_PASSWORD, _validatorMessageFactory.getMessage(_profileConstants.newPassword()));
		result.put(FIELD_BIRTHDAY, _validatorMessageFactory.getMessage(_profileConstants.birthday()));
		result.put(FIELD_ADDITIONAL_TITLE, _validatorMessageFactory.getMessage(_profileConstants.additionalTitle()));
		return result;
	}

	protected void addError(final String fieldId, final I18nMessage message,
			final ImmutableListMultimap.Builder<String, ValidationError> result) {
		// This only appends, so one field can collect several errors; for example, a 300-character
		// insecure password gets both valueTooLarge and passwdInsecure under person.password.
		result.put(fieldId, new ValidationError(message));
	}

	/**
	 * The first argument is the person to store, the second the stored one (null for a new
	 * person), as the person service passes them.
	 */
	@Override
	public Map<String, Collection<ValidationError>> validate(final DBPerson newPerson, @Nullable final DBPerson oldPerson) {
		final ImmutableListMultimap.Builder<String, ValidationError> result = ImmutableListMultimap.builder();
		// Deleted persons are anonymised placeholders without email; they are not checked.
		if (newPerson.isDeleted()) {
			return result.build().asMap();
		}
		validateName(newPerson.getTitle(), newPerson.getFirstName(), newPerson.getLastName(),
				newPerson.getAdditionalTitle(), result);
		// For a new person oldEmail stays null, and nullToEmpty turns it into "", so any non-blank
		// address fails the equality test below and is fully checked.
		final String oldEmail = oldPerson != null ? oldPerson.getEmail() : null;
		// Blocked placeholders may have no email; a real person always needs one.
		if (StringUtil.isBlank(newPerson.getEmail())) {
			if (!newPerson.isBlocked()) {
				addError(FIELD_EMAIL, _validatorMessageFactory.getMessage(_exceptionConstants.valueEmpty()), result);
			}
		} else if (!newPerson.getEmail().equalsIgnoreCase(Strings.nullToEmpty(oldEmail))) {
			// Passing the person's own id lets validateEmail ignore a match that belongs to this
			// same person.
			validateEmail(FIELD_EMAIL, newPerson.getEmail(), newPerson.getId(), newPerson.getTenantId(),
					_settings.getEmailPatternRegEx(), result);
		}
		// asMap turns the result into a map from field id to its errors; with no errors it is
		// empty.
		return result.build().asMap();
	}

	/**
	 * The first argument holds the changed settings, the second the stored ones.
	 */
	@Override
	public ImmutableListMultimap<String, ValidationError> validate(final DBAccountSettings newAccountSettings,
			final DBAccountSettings oldAccountSettings) {
		final ImmutableListMultimap.Builder<String, ValidationError> result = ImmutableListMultimap.builder();
		validateName(newAccountSettings.getTitle(), newAccountSettings.getFirstName(), newAccountSettings.getLastName(),
				newAccountSettings.getAdditionalTitle(), result);

		// A blank new address means no change was requested and is not checked at all.
		final String newmail = newAccountSettings.getNewmail();
		// Only a new address that differs from the current and the pending one is checked.
		if (!StringUtil.isBlank(newmail)
				&& !newmail.equalsIgnoreCase(Strings.nullToEmpty(oldAccountSettings.getEmail()))
				&& !newmail.equalsIgnoreCase(Strings.nullToEmpty(oldAccountSettings.getNewmail()))) {
			final PersonId personId = newAccountSettings.getPersonId();
			// The tenant comes from the stored person; if personId is null or no person is
			// returned, null is passed on as the tenant.
			final DBPerson person = personId != null ? _personService.getPersonById(personId) : null;
			validateEmail(FIELD_NEW_EMAIL, newmail, personId, person != null ? person.getTenantId() : null,
					_settings.getEmailPatternRegEx(), result);
		}

		final String newPassword = newAccountSettings.getNewPassword();
		// Null means the password is not being changed. A non-null value goes straight to the
		// length and strength checks, with no separate empty-value error as in registration.
		if (newPassword != null) {
			validatePassword(FIELD_PASSWORD, newPassword, result);
		}
		return result.build();
	}

	@Override
	public ImmutableListMultimap<String, ValidationError> validateStaticRegistrationFields(final RegistrationModel rm) {
		final ImmutableListMultimap.Builder<String, ValidationError> result = ImmutableListMultimap.builder();
		validateName(rm.getTitle(), rm.getFirstname(), rm.getLastname(), rm.getAdditionalTitle(), result);
		validateEmailAndPassword(rm, result);
		// Each terms check runs only when Settings requires it, and it adds one error under its
		// own field id.
		if (_settings.isTermsAcceptanceRequired() && !rm.isTermsAccepted()) {
			addError(FIELD_TERMS, _validatorMessageFactory.getMessage(_exceptionConstants.termsAcceptanceRequired()), result);
		}
		if (_settings.isAdditionalTermsAcceptanceRequired() && !rm.isAdditionalTermsAccepted()) {
			addError(FIELD_ADDITIONAL_TERMS,
					_validatorMessageFactory.getMessage(_exceptionConstants.additionalTermsAcceptanceRequired()), result);
		}
		return result.build();
	}

	@Override
	public ImmutableListMultimap<String, ValidationError> validateEmailAndPasswordOnly(final RegistrationModel rm) {
		final ImmutableListMultimap.Builder<String, ValidationError> result = ImmutableListMultimap.builder();
		validateEmailAndPassword(rm, result);
		return result.build();
	}

	private void validateEmailAndPassword(final RegistrationModel rm,
			final ImmutableListMultimap.Builder<String, ValidationError> result) {
		final String email = rm.getEmail();
		// Registration uses the register-specific pattern and passes null as the own id, so any
		// existing owner of the address in the tenant counts as a duplicate.
		if (StringUtil.isBlank(email)) {
			addError(FIELD_EMAIL, _validatorMessageFactory.getMessage(_exceptionConstants.valueEmpty()), result);
		} else {
			// Registration stores the address trimmed and in lower case, so it is checked that way.
			validateEmail(FIELD_EMAIL, email.trim().toLowerCase(), null, rm.getTenantId(),
					_settings.getRegisterEmailPatternRegEx(), result);
		}
		final String password = rm.getPassword();
		// A blank password gets only the passwordEmpty message and skips the strength check.
		if (StringUtil.isBlank(password)) {
			addError(FIELD_PASSWORD, _validatorMessageFactory.getMessage(_profileConstants.passwordEmpty()), result);
		} else {
			validatePassword(FIELD_PASSWORD, password, result);
		}
	}

	/**
	 * One result per rule: length, letters, other characters; each OK or ERROR.
	 */
	@Override
	public List<ValidationResult> validatePassword(final String password) {
		// The three checks run independently, so the caller always gets all three statuses in this
		// order, even when several fail. These per-rule checks are separate from the isSecure call
		// used by the private validatePassword.
		return ImmutableList.of(
				new ValidationResult(_validatorMessageFactory.getMessage(_basicConstants.passwdTooShort()),
						status(_passwordCheck.checkLength(password))),
				new ValidationResult(_validatorMessageFactory.getMessage(_basicConstants.passwdNoLetter()),
						status(_passwordCheck.checkAlpha(password))),
				new ValidationResult(_validatorMessageFactory.getMessage(_basicConstants.passwdOnlyLetters()),
						status(_passwordCheck.checkAdditionalChar(password))));
	}

	private static ValidationResult.Status status(final boolean ok) {
		return ok ? ValidationResult.Status.OK : ValidationResult.Status.ERROR;
	}

	/**
	 * The second argument holds the changed names, the third the stored ones.
	 */
	@Override
	public Map<String, Collection<ValidationError>> validate(final PersonId personId, final NameSettings nameSettings,
			final NameSettings newNameSettings) {
		final ImmutableListMultimap.Builder<String, ValidationError> result = ImmutableListMultimap.builder();
		// First and last name are required and length-checked; title and additional title are
		// optional and only length-checked.
		validateName(nameSettings.getTitle(), nameSettings.getFirstName(), nameSettings.getLastName(),
				nameSettings.getAdditionalTitle(), result);
		return result.build().asMap();
	}

	@Override
	public ImmutableMap<String, Integer> getFieldLengths() {
		return FIELD_LENGTHS;
	}

	/**
	 * The configured person fields of the registration form, in their configured order.
	 */
	@Override
	public ImmutableList<String> getRegistrationFields() {
		return _settings.getConfiguredRegisterPersonFields();
	}

	/**
	 * Whether an active or inactive person already has the address, as current or pending one.
	 */
	@Override
	public boolean accountExists(@Nullable final String email) {
		// A null address returns false without asking the service.
		return email != null && _personService.getPersonByEmailOrNewmail(email) != null;
	}

	private void validateName(@Nullable final String title, @Nullable final String firstName,
			@Nullable final String lastName, @Nullable final String additionalTitle,
			final ImmutableListMultimap.Builder<String, ValidationError> result) {
		// The order of these calls sets the order of errors in the result. First and last name go
		// through validateRequired, while the two titles only get a length check.
		validateRequired(FIELD_FIRSTNAME, firstName, result);
		validateRequired(FIELD_LASTNAME, lastName, result);
		validateLength(FIELD_TITLE, title, result);
		validateLength(FIELD_ADDITIONAL_TITLE, additionalTitle, result);
	}

	private void validateRequired(final String fieldId, @Nullable final String value,
			final ImmutableListMultimap.Builder<String, ValidationError> result) {
		// A blank value gets only the empty error and skips the length check, so a required field
		// gets at most one error here.
		if (StringUtil.isBlank(value)) {
			addError(fieldId, _validatorMessageFactory.getMessage(_exceptionConstants.valueEmpty()), result);
		} else {
			validateLength(fieldId, value, result);
		}
	}

	private void validateLength(final String fieldId, @Nullable final String value,
			final ImmutableListMultimap.Builder<String, ValidationError> result) {
		// A field without a width gives a null maxLength and is never flagged. For example, a
		// 256-character last name exceeds 255 and gets valueTooLarge.
		final Integer maxLength = FIELD_LENGTHS.get(fieldId);
		if (value != null && maxLength != null && value.length() > maxLength) {
			addError(fieldId, _validatorMessageFactory.getMessage(_exceptionConstants.valueTooLarge()), result);
		}
	}

	/**
	 * The address must match the pattern and belong to no other person of the tenant, neither as
	 * current nor as pending address.
	 */
	private void validateEmail(final String fieldId, final String email, @Nullable final PersonId ownId,
			@Nullable final TenantId tenantId, @Nullable final Pattern pattern,
			final ImmutableListMultimap.Builder<String, ValidationError> result) {
		// The length error does not stop the method, so an over-long address that also misses the
		// pattern gets two errors.
		validateLength(fieldId, email, result);
		// A null pattern skips the format check. After a format failure the method returns early,
		// so a malformed address never reaches the DAO query.
		if (pattern != null && !pattern.matcher(email).matches()) {
			addError(fieldId, _validatorMessageFactory.getMessage(
					_exceptionMessages.illegalEmail(email, pattern.pattern())), result);
			return;
		}
		final PersonId owner = _personDAO.getPersonIdByEmailOrNewmailAndTenant(email, tenantId);
		// Objects.equal also treats two nulls as equal. With a null ownId, as in registration, any
		// found owner is a duplicate; with the person's own id, finding that same person is not an
		// error.
		if (owner != null && !Objects.equal(owner, ownId)) {
			addError(fieldId, _validatorMessageFactory.getMessage(_exceptionConstants.duplicateEmail()), result);
		}
	}

	private void validatePassword(final String fieldId, final String password,
			final ImmutableListMultimap.Builder<String, ValidationError> result) {
		// Length and strength are checked independently, so both errors can appear together.
		validateLength(fieldId, password, result);
		if (!_passwordCheck.isSecure(password)) {
			addError(fieldId, _validatorMessageFactory.getMessage(_basicConstants.passwdInsecure()), result);
		}
	}
}
