package de.braretix.onx.push.business;

import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.push.shared.model.PushRegistrationId;
import de.braretix.onx.push.shared.model.PushTargetApp;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Service for managing the {@link PushTargetApp} registrations of persons.
 */
@ParametersAreNonnullByDefault
public interface PushNotificationService {

	/**
	 * The returned ID is the one later passed to the update and remove methods.
	 */
	@Nonnull
	PushRegistrationId addPushTargetApp(
			PushTargetApp pushTargetApp,
			AuthorizationCheckContextWithUserId authorizationContext);

	/**
	 * Update a {@link PushTargetApp}.
	 *
	 * @param pushRegistrationId
	 *            the ID of the {@link PushTargetApp} that will be updated
	 * @param pushTargetAppUpdate
	 *            the data that will be placed into the updated {@link PushTargetApp}
	 * @param authorizationContext
	 *            the current authorization check context
	 * @return <code>true</code> if it was updated, <code>false</code> if it couldn't be found
	 */
	boolean updatePushTargetApp(
			PushRegistrationId pushRegistrationId,
			PushTargetApp pushTargetAppUpdate,
			AuthorizationCheckContextWithUserId authorizationContext);

	/**
	 * Deletes the given PushTargetApp.
	 * 
	 * @param pushRegistrationId
	 *            ID of the PushTargetApp that should be deleted
	 * @param authorizationContext
	 *            the current authorization check context
	 * @return <code>true</code> if it existed and has been deleted, <code>false</code> otherwise
	 */
	boolean removePushTargetApp(PushRegistrationId pushRegistrationId, AuthorizationCheckContextWithUserId authorizationContext);

	/**
	 * Removes all {@link PushTargetApp}s of the given {@link PersonId}s.
	 * 
	 * @param personIds
	 *            the persons whose {@link PushTargetApp}s are removed
	 */
	void removePushTargetAppsOfPersonIds(Set<PersonId> personIds);

	/**
	 * A set multimap collapses equal apps per person, unlike the plain multimap returned by
	 * PushNotificationReadDataService. Persons without apps are absent.
	 */
	@Nonnull
	ImmutableSetMultimap<PersonId, PushTargetApp> getPushTargetAppsByPersonIds(Set<PersonId> personIds);

}
