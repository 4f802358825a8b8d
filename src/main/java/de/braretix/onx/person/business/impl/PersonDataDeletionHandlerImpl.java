/*
 * Cascades a deletion of profiles to data kept per person. From the deleted parent ids it keeps
 * only the profile ids and maps each to its person id. It then removes settings, push target apps
 * and pinned hide dates for those persons, and finally removes the attributes of the profiles
 * themselves. Parent ids of other types are ignored, and when no profile id is present no service
 * is called.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.business.PersonDataDeletionHandler;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.profile.business.ProfileWriteDataService;
import de.braretix.onx.push.business.PushNotificationService;
import de.braretix.onx.workstream.business.WorkstreamDataService;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PersonDataDeletionHandlerImpl implements PersonDataDeletionHandler {

	// =================================================================================================================
	// FIELDS

	@Autowired
	private PersonSettingService _personSettingService;

	@Autowired
	private PushNotificationService _pushNotificationService;

	@Autowired
	private ProfileWriteDataService _profileWriteDataService;
	
	@Autowired
	private WorkstreamDataService _workstreamDataService;

	// =================================================================================================================
	// INTERFACE PersonDataDeletionHandler

	@Override
	public void handleCascadeDelete(final Set<? extends ItemId> parentIds,
			final DeletionContext deletionContext) {
		// get all profile ids
		final Iterable<ProfileId> profileIds = Iterables.filter(parentIds, ProfileId.class);

		// Iterables.filter returns a live view over parentIds, so this check and both copyOf calls
		// below each walk the original set again.
		if (!CollectionUtil.isEmpty(profileIds)) {
			// transform profile ids to person ids
			final ImmutableSet<PersonId> personIds = ImmutableSet
					.copyOf(Iterables.transform(profileIds, ProfileId.TO_PERSON_ID));

			// delete settings for person ids
			_personSettingService.deleteDependentSettings(personIds);

			_pushNotificationService.removePushTargetAppsOfPersonIds(personIds);
			
			_workstreamDataService.deletePinnedHideDatesByPersons(personIds);

			// delete profile attributes of the profiles
			_profileWriteDataService.deleteProfileAttributesByProfileIds(ImmutableSet.copyOf(profileIds));
		}
	}

}
