package de.braretix.onx.push.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.push.shared.model.PushRegistrationId;
import de.braretix.onx.push.shared.model.PushTargetApp;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * These methods take the acting PersonId where PushNotificationService takes an authorization
 * context.
 */
@ParametersAreNonnullByDefault
public interface PushNotificationWriteDataService {

	/**
	 * Inserts a new {@link PushTargetApp} for the given {@link PersonId}.
	 */
	@Nonnull
	PushRegistrationId insertPushTargetApp(PushTargetApp pushTargetAppCreate, PersonId personId);

	/**
	 * Updates a {@link PushTargetApp}.
	 *
	 * @param pushRegistrationId
	 *            unique identifier for the {@link PushTargetApp} that will be updated
	 * @param pushTargetAppUpdate
	 *            the new data for the updated {@link PushTargetApp}
	 * @param personId
	 *            the person who is trying to update the given {@link PushTargetApp}
	 * @return <code>true</code> if it could be found and was updated, <code>false</code> if it couldn't be found
	 */
	boolean updatePushTargetApp(PushRegistrationId pushRegistrationId, PushTargetApp pushTargetAppUpdate, PersonId personId);

	/**
	 * Deletes the given PushTargetApp.
	 * 
	 * @param pushRegistrationId
	 *            ID of the PushTargetApp that should be deleted
	 * @param personId
	 *            the person who is trying to delete the given {@link PushTargetApp}
	 * @return <code>true</code> if it existed and has been deleted, <code>false</code> otherwise
	 */
	boolean removePushTargetApp(PushRegistrationId pushRegistrationId, PersonId personId);

	/**
	 * Removes registrations in bulk by owner.
	 */
	void removePushTargetAppsByPersonIds(Set<PersonId> personIds);

	/**
	 * Removes registrations by receiver rather than by registration ID or owner. Any Iterable is
	 * accepted, not only a Set.
	 */
	void removePushTargetAppsByReceivers(Iterable<PushTargetApp.Receiver> receivers);

}
