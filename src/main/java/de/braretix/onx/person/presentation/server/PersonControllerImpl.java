/*
 * Serves person-related remote calls on the server. Each call fetches the current user's
 * authorization context from the session provider and passes it, together with the call's
 * arguments, to the person, teaser, account settings or mobile logout service. Most methods simply
 * delegate. The calls that delete an account or change the language also act on the current HTTP
 * request and response, which currentRequest and currentResponse read from the request bound to
 * the thread. Account-setting updates return settings read back after the change.
 */
package de.braretix.onx.person.presentation.server;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.FrontendLoginService;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.presentation.server.JucoLocaleResolver;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.ValidationResult;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.business.AccountSettingsService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonValidator;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.presentation.shared.PersonController;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.EmailNotificationSettingsBean;
import de.braretix.onx.person.shared.model.PersonDetailsModel;
import de.braretix.onx.person.shared.model.PersonPopupModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.model.settings.ProfileSettings;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.security.service.MobileLogoutService;

import java.util.List;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Der Hauptentry-Point für den Person Service
 */
@Service
public class PersonControllerImpl implements PersonController {

	@Autowired
	private PersonService _personService;
	@Autowired
	private ProfileTeaserService _profileTeaserService;
	/**
	 * Supplies the context of the session's user; methods fetch it anew on each call instead of
	 * caching it.
	 */
	@Autowired
	private SessionAuthorizationContextProvider _authorizationContextProvider;
	@Autowired
	@Qualifier("personValidator")
	private PersonValidator _personValidator;
	@Autowired
	private AccountSettingsService _accountSettingsService;

	@Autowired
	private JucoLocaleResolver _localeResolver;

	@Autowired
	private FrontendLoginService _frontendLoginService;

	@Autowired
	private PasswordEncoder _passwordEncoder;

	@Autowired
	private MobileLogoutService _mobileLogoutService;

	@Override
	public PersonDetailsModel getPersonDetailsModelById(final PersonId personId) {
		// Rejects a null id with a ServiceException before any lookup happens.
		if (personId == null) {
			throw new ServiceException("personId must not be null!");
		}
		final AuthorizationContext authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		try {
			return _profileTeaserService.getPersonDetailsModelById(personId, authorizationContext);
		} catch (final InvalidIDException e) {
			throw new InvalidIdServiceException();
		}
	}

	@Override
	public ImmutableMap<PersonId, PersonTeaserModel> getPersonTeaserModelsByIds(
			final ImmutableSet<PersonId> ids) {
		return _profileTeaserService.getPersonTeasersByIds(ids, _authorizationContextProvider
				.getAuthorizationContextForCurrentUser());
	}

	@Override
	public PersonTeaserModel getPersonTeaserModelById(final PersonId id) {
		// Reuses the batch lookup with a one-element set; if the returned map has no entry for the
		// id, the result is null.
		return getPersonTeaserModelsByIds(ImmutableSet.of(id)).get(id);
	}

	@Override
	public void deleteAccountAsSuperadmin(final PersonId personId) {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		_personService.deleteOtherPerson(personId, auth);
		// Deleting one's own account through this path also logs out the current session, so the
		// browser is not left signed in as the deleted person.
		if (auth.getUserId().equals(personId)) {
			_frontendLoginService.logout(currentRequest(), currentResponse());
		}
	}

	@Override
	public void deleteAccount(final String password) {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		_personService.deleteOwnPerson(auth, password);
		// Logout runs only after deleteOwnPerson returns normally; if it throws, the session is
		// left as it was.
		_frontendLoginService.logout(currentRequest(), currentResponse());
	}

	@Override
	public void changeLanguageForLoggedInUser(final String languageCode) {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		// Stores the language on the person first, then sets it on the current request and
		// response through the locale resolver.
		_personService.changeLanguageForUser(auth.getUserId(), languageCode);
		_localeResolver.setLanguage(currentRequest(), currentResponse(), languageCode);
	}

	@Override
	public DBAccountSettings updateOwnEmailAddress(final String newEmail, final String password)
			throws ValidatableException {
		final AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		_accountSettingsService.updateOwnEmailAddress(newEmail, password, authCtx);
		// Reads the settings back by the caller's own id after the update.
		return _personService.getAccountSettingsByPersonId(authCtx.getUserId());
	}

	@Override
	public DBAccountSettings updateEmailAddressForDifferentUser(final PersonId affectedPerson, final String newEmail)
			throws ValidatableException {
		_accountSettingsService.updateEmailAddressForDifferentUser(affectedPerson, newEmail,
				_authorizationContextProvider.getAuthorizationContextForCurrentUser());
		// Reads back the settings of the affected person, not the caller's.
		return _personService.getAccountSettingsByPersonId(affectedPerson);
	}

	@Override
	public DBAccountSettings updateOwnPassword(final String newPassword, final String oldPassword)
			throws ValidatableException {

		final AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		_accountSettingsService.updateOwnPassword(newPassword, oldPassword, authCtx);
		return _personService.getAccountSettingsByPersonId(authCtx.getUserId());
	}

	@Override
	public DBAccountSettings updatePasswordForDifferentUser(final PersonId affectedPerson, final String newPassword)
			throws ValidatableException {
		_accountSettingsService.updatePasswordForDifferentUser(affectedPerson, newPassword,
				_authorizationContextProvider.getAuthorizationContextForCurrentUser());
		return _personService.getAccountSettingsByPersonId(affectedPerson);
	}

	@Override
	public void updateEmailNotificationSettings(final EmailNotificationSettingsBean emailNotificationSettingsBean) {
		// The person whose settings change comes from the bean, not from the session; the
		// session's context is handed to the save call.
		final PersonId userId = emailNotificationSettingsBean.getPersonId();

		final AuthorizationCheckContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();

		final DBPerson personById = _personService.getPersonById(userId);
		// An unknown person id ends the call with InvalidIdServiceException before anything is
		// saved.
		if (null == personById) {
			throw new InvalidIdServiceException();
		}

		// The chat notification flag is passed as a separate argument next to the settings built
		// from the bean.
		_personService.saveEmailNotificationSettings(
				new DBEmailNotificationSettings(
						userId,
						emailNotificationSettingsBean
				), emailNotificationSettingsBean.isChatEmailNotificationEnabled(), auth);
	}

	@Override
	public DBAccountSettings getAccountSettings(final PersonId personId) {
		// The read follows a check of the account-settings action on the person's profile.
		_authorizationContextProvider.getAuthorizationContextForCurrentUser().check(ProfileId.valueOf(personId),
				StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS);
		return _personService.getAccountSettingsByPersonId(personId);
	}

	@Override
	public List<ValidationResult> validatePassword(final String password) {
		return _personValidator.validatePassword(password);
	}

	@Override
	public EmailNotificationSettingsBean getEmailNotificationSettings(final PersonId personId) {
		_authorizationContextProvider.getAuthorizationContextForCurrentUser().check(ProfileId.valueOf(personId),
				StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS);
		// Looks up a one-element set and takes its entry, so a person without stored settings
		// yields null, which getProfileSettings tolerates.
		return _personService.getEmailNotificationSettingsByPersonIds(Sets.newHashSet(personId)).get(personId);
	}

	@Override
	public ProfileSettings getProfileSettings(final PersonId personId) {
		// The profile item must exist, as enforced by InvalidIdServiceException.check, before
		// permissions are evaluated on it.
		final ProfileItem profileItem =
				InvalidIdServiceException.check(_personService.getProfileItemByPersonId(personId));
		final AuthorizationContext authorizationContext =
				_authorizationContextProvider.getAuthorizationContextForCurrentUser();
		authorizationContext.check((Item) profileItem, StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS);

		// Only PERSON_DELETE is asked for, and the actions the context returns for this profile go
		// into the settings model.
		final ImmutableSet<Action> may =
				authorizationContext.may((Item) profileItem, ImmutableSet.<Action>of(StaticAction.PERSON_DELETE));
		final ProfileSettings profileSettingsModel = new ProfileSettings(may);

		final String email = profileItem.getPerson().getEmail();
		// Runs the account-settings check again on the same person through
		// getEmailNotificationSettings.
		final EmailNotificationSettingsBean settings = getEmailNotificationSettings(personId);
		// The section is shown only when settings exist and report themselves visible; missing
		// settings hide it.
		final boolean showEmailNotificationSection = settings != null && settings.isEmailNotificationsVisible();
		profileSettingsModel.setDisplayEmailNotificationSection(showEmailNotificationSection);

		profileSettingsModel.setEmail(email);

		// Adds the number of mobile logins counted for this person.
		profileSettingsModel.setMobileDevicesCount(_mobileLogoutService.countMobileLogins(personId));

		return profileSettingsModel;
	}

	@Override
	public void setPersonBlocked(final PersonId personId, final boolean block) throws ValidatableException {
		_personService.setPersonBlocked(personId, block,
				_authorizationContextProvider.getAuthorizationContextForCurrentUser());
	}

	@Override
	public void setActivated(final PersonId personId, final boolean activated)
			throws ServiceException {
		_personService.setAccountActivated(personId, activated,
				_authorizationContextProvider.getAuthorizationContextForCurrentUser());
	}

	@Override
	public PersonPopupModel getPersonPopupModelById(final PersonId personId,
			final ImmutableSet<? extends Action> requiredActions) {
		// Batch lookup with one id and the given required actions; it yields null if the map holds
		// no entry for the id.
		return _profileTeaserService.getPersonPopupModelsByIds(ImmutableSet.of(personId), requiredActions,
				_authorizationContextProvider.getAuthorizationContextForCurrentUser()).get(personId);
	}

	/**
	 * The request the RPC call came with, as bound to the current thread.
	 */
	private static HttpServletRequest currentRequest() {
		// The cast relies on a servlet request being bound to the thread; Spring's
		// currentRequestAttributes throws IllegalStateException when none is bound.
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
	}

	/**
	 * Taken from the same thread-bound attributes and used by the logout and locale changes above.
	 */
	private static HttpServletResponse currentResponse() {
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getResponse();
	}
}
