package de.braretix.onx.person.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.ValidationResult;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.EmailNotificationSettingsBean;
import de.braretix.onx.person.shared.model.PersonDetailsModel;
import de.braretix.onx.person.shared.model.PersonPopupModel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.model.settings.ProfileSettings;

import java.util.List;

/**
 * Persons and their account for the web client: details, teasers, account and notification
 * settings, deletion, blocking and activation. Every call acts as the logged-in user.
 */
@RemoteServiceRelativePath(PersonController.URL)
public interface PersonController extends RemoteService {

	String URL = "/person";

	PersonDetailsModel getPersonDetailsModelById(PersonId personId);

	ImmutableMap<PersonId, PersonTeaserModel> getPersonTeaserModelsByIds(ImmutableSet<PersonId> ids);

	/**
	 * Null for an unknown person.
	 */
	PersonTeaserModel getPersonTeaserModelById(PersonId id);

	void deleteAccountAsSuperadmin(PersonId personId);

	/**
	 * Deletes the logged-in user's own account, confirmed by the password, and logs out.
	 */
	void deleteAccount(String password);

	void changeLanguageForLoggedInUser(String languageCode);

	DBAccountSettings updateOwnEmailAddress(String newEmail, String password) throws ValidatableException;

	DBAccountSettings updateEmailAddressForDifferentUser(PersonId affectedPerson, String newEmail)
			throws ValidatableException;

	DBAccountSettings updateOwnPassword(String newPassword, String oldPassword) throws ValidatableException;

	DBAccountSettings updatePasswordForDifferentUser(PersonId affectedPerson, String newPassword)
			throws ValidatableException;

	void updateEmailNotificationSettings(EmailNotificationSettingsBean emailNotificationSettingsBean);

	DBAccountSettings getAccountSettings(PersonId personId);

	List<ValidationResult> validatePassword(String password);

	/**
	 * Null when the person has no notification settings.
	 */
	EmailNotificationSettingsBean getEmailNotificationSettings(PersonId personId);

	ProfileSettings getProfileSettings(PersonId personId);

	void setPersonBlocked(PersonId personId, boolean block) throws ValidatableException;

	void setActivated(PersonId personId, boolean activated) throws ServiceException;

	/**
	 * Null when no popup model comes back for the person.
	 */
	PersonPopupModel getPersonPopupModelById(PersonId personId, ImmutableSet<? extends Action> requiredActions);
}
