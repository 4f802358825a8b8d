/*
 * Each method has the parameters of its synchronous twin plus a trailing AsyncCallback typed with
 * the synchronous return type, where a void result becomes Void. Results and exceptions reach the
 * caller only through that callback, never as a return value, so code that needs the result has to
 * run inside onSuccess.
 */
package de.braretix.onx.person.presentation.shared;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.PersonId;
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
 * GWT async counterpart of PersonController; keep signatures in step.
 */
public interface PersonControllerAsync {

	void getPersonDetailsModelById(PersonId personId, AsyncCallback<PersonDetailsModel> callback);

	void getPersonTeaserModelsByIds(ImmutableSet<PersonId> ids,
			AsyncCallback<ImmutableMap<PersonId, PersonTeaserModel>> callback);

	/**
	 * onSuccess may receive null for an unknown person, as the synchronous method documents.
	 */
	void getPersonTeaserModelById(PersonId id, AsyncCallback<PersonTeaserModel> callback);

	void deleteAccountAsSuperadmin(PersonId personId, AsyncCallback<Void> callback);

	/**
	 * The synchronous method also logs out, so code in the success callback runs after the session
	 * has ended.
	 */
	void deleteAccount(String password, AsyncCallback<Void> callback);

	void changeLanguageForLoggedInUser(String languageCode, AsyncCallback<Void> callback);

	/**
	 * A ValidatableException thrown by the synchronous method arrives in onFailure; onSuccess gets
	 * the updated account settings.
	 */
	void updateOwnEmailAddress(String newEmail, String password, AsyncCallback<DBAccountSettings> callback);

	void updateEmailAddressForDifferentUser(PersonId affectedPerson, String newEmail,
			AsyncCallback<DBAccountSettings> callback);

	void updateOwnPassword(String newPassword, String oldPassword, AsyncCallback<DBAccountSettings> callback);

	void updatePasswordForDifferentUser(PersonId affectedPerson, String newPassword,
			AsyncCallback<DBAccountSettings> callback);

	void updateEmailNotificationSettings(EmailNotificationSettingsBean emailNotificationSettingsBean,
			AsyncCallback<Void> callback);

	void getAccountSettings(PersonId personId, AsyncCallback<DBAccountSettings> callback);

	void validatePassword(String password, AsyncCallback<List<ValidationResult>> callback);

	/**
	 * onSuccess may receive null when the person has no notification settings.
	 */
	void getEmailNotificationSettings(PersonId personId, AsyncCallback<EmailNotificationSettingsBean> callback);

	void getProfileSettings(PersonId personId, AsyncCallback<ProfileSettings> callback);

	void setPersonBlocked(PersonId personId, boolean block, AsyncCallback<Void> callback);

	/**
	 * A ServiceException from the synchronous method arrives in onFailure, not as a thrown
	 * exception.
	 */
	void setActivated(PersonId personId, boolean activated, AsyncCallback<Void> callback);

	/**
	 * onSuccess may receive null when no popup model comes back for the person.
	 */
	void getPersonPopupModelById(PersonId personId, ImmutableSet<? extends Action> requiredActions,
			AsyncCallback<PersonPopupModel> callback);
}
