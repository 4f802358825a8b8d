package de.braretix.profile.api.controller;

import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.NewEmailValidationException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.person.business.AccountSettingsService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.EmailNotificationSettingsBean;
import de.braretix.profile.api.exception.ResourceNotFoundException;
import de.braretix.profile.api.model.AccountSettings;
import de.braretix.profile.api.model.EmailNotificationSettings;
import de.braretix.profile.api.model.EmailSettings;
import de.braretix.profile.api.model.UpdateEmailAddress;
import de.braretix.profile.api.model.UpdateEmailNotificationSettings;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST controller for the account settings for a profile.
 */
@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/profile/account/api/v1")
@Tag(name = "AccountSettings")
public class AccountSettingsController {
	private final AccountSettingsService _accountSettingsService;
	private final PersonService _personService;
	private final Settings _settings;

	/**
	 * Constructor for Spring.
	 *
	 * @param accountSettingsService the account settings service to use
	 * @param personService the person service to use
	 * @param settings the service providing settings
	 */
	@Autowired
	public AccountSettingsController(
		final AccountSettingsService accountSettingsService,
		final PersonService personService,
		final Settings settings) {
		_accountSettingsService = accountSettingsService;
		_personService = personService;
		_settings = settings;
	}

	/**
	 * Returns the email notifications settings.
	 *
	 * @param profileId the profile id to retrieve the notification for.
	 * @param authContext the authorization context of the current request
	 * @return email notification settings and user email
	 */
	@GetMapping(path = "/{profileId}/settings", produces = "application/json")
	@Operation(description = "retrieve account related settings")
	public AccountSettings getAccountSettings(
		@PathVariable("profileId") final ProfileId profileId,
		@AuthorizedContext final AuthorizationContext authContext) {
		// Every endpoint checks this feature switch first, so while it is off nothing is read,
		// authorized or written.
		if (!_settings.newAccountSettingsEnabled()) {
			throw new ServiceException("API not enabled");
		}

		// The authorization check runs before the person lookup, so the existence check is reached
		// only after the action has been checked for this profile.
		authContext.check(profileId, StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS);

		final PersonId personId = profileId.asPersonId();

		final DBPerson personById = _personService.getPersonById(personId);
		if (personById == null) {
			throw new ResourceNotFoundException("Person not found");
		}

		// The service works on a set of ids and returns a map; a one-element set is built here and
		// only this person's entry is taken from the result.
		final EmailNotificationSettingsBean emailNotificationSettingsBean = _personService
			.getEmailNotificationSettingsByPersonIds(Sets.newHashSet(personId))
			.get(personId);

		final DBAccountSettings dbAccountSettings = _personService.getAccountSettingsByPersonId(personId);

		// The three notification flags are per person, while the two cron expressions come from
		// global settings and are therefore the same for every profile.
		return new AccountSettings(
			new EmailNotificationSettings(
				emailNotificationSettingsBean.isEmailNotificationsVisible(),
				emailNotificationSettingsBean.isChatEmailNotificationEnabled(),
				emailNotificationSettingsBean.isEmailNotificationConcernMe(),
				_settings.getNotificationMailCron(),
				_settings.getNewChatMessagesEmailSenderCronExpr().getStringValue()),
			new EmailSettings(
				dbAccountSettings.getEmail()
			)
		);
	}

	/**
	 * Updates explicitly set email notification settings by the user.
	 *
	 * @param profileId the profile id to update the notification for.
	 * @param updateSettings the email notification settings to apply
	 * @param authContext the authorization context of the current request
	 * @return updated email notification settings and user email
	 */
	@PutMapping(path = "/{profileId}/settings/notification", produces = "application/json")
	@Operation(description = "update email notification settings")
	public AccountSettings updateEmailSettings(
		@PathVariable("profileId") final ProfileId profileId,
		@RequestBody final UpdateEmailNotificationSettings updateSettings,
		@AuthorizedContext final AuthorizationContext authContext) {
		if (!_settings.newAccountSettingsEnabled()) {
			throw new ServiceException("API not enabled");
		}

		authContext.check(profileId, StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS);

		final PersonId personId = profileId.asPersonId();

		final DBPerson personById = _personService.getPersonById(personId);
		if (personById == null) {
			throw new ResourceNotFoundException("Person not found");
		}

		// The chat flag goes to the service twice, once inside the bean and once as a separate
		// argument, so both must come from the same request field.
		_personService.saveEmailNotificationSettings(
			new DBEmailNotificationSettings(
				personId,
				new EmailNotificationSettingsBean(
					personId,
					updateSettings.isUnreadNotificationEmailEnabled(),
					updateSettings.isUnreadChatMessagesEmailEnabled())
			),
			updateSettings.isUnreadChatMessagesEmailEnabled(),
			authContext);

		// The response is re-read through getAccountSettings rather than built from the request,
		// so it shows the stored state; this repeats the feature switch, authorization check and
		// person lookup.
		return getAccountSettings(profileId, authContext);
	}

	/**
	 * Updates the email address for a user or profile.
	 *
	 * @param profileId the profile id to update the email address for.
	 * @param updateEmailAddress the new email address and the user password
	 * @param authContext the authorization context of the current request
	 * @return email notification settings and user email
	 * @throws NewEmailValidationException if the new email address fails validation
	 * @throws WrongPasswordException if the password was wrong
	 */
	@PutMapping(path = "/{profileId}/settings/email", produces = "application/json")
	@Operation(description = "update email address")
	public AccountSettings updateEmailAddress(
		@PathVariable("profileId") final ProfileId profileId,
		@RequestBody final UpdateEmailAddress updateEmailAddress,
		@AuthorizedContext final AuthorizationContext authContext) throws NewEmailValidationException, WrongPasswordException {
		if (!_settings.newAccountSettingsEnabled()) {
			throw new ServiceException("API not enabled");
		}

		final PersonId personId = profileId.asPersonId();

		final DBPerson personById = _personService.getPersonById(personId);
		if (personById == null) {
			throw new ResourceNotFoundException("Person not found");
		}

		try {
			// Changing one's own address needs the current password; for any other person no
			// password is passed, only the authorization context.
			if (personId.equals(authContext.getUserId())) {
				_accountSettingsService.updateOwnEmailAddress(
					updateEmailAddress.getNewEmailAddress(),
					updateEmailAddress.getPassword(),
					authContext);
			} else {
				_accountSettingsService.updateEmailAddressForDifferentUser(
					personId,
					updateEmailAddress.getNewEmailAddress(),
					authContext);
			}
		} catch (final ValidatableException e) {
			throw NewEmailValidationException.fromValidatableException(e);
		}

		// The response is read after the update, so it already carries the new email address.
		return getAccountSettings(profileId, authContext);
	}
}
