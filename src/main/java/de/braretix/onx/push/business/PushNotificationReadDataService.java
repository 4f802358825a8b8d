/*
 * Read side of push-target storage: looks up the registered target apps of the given persons,
 * returned as a multimap keyed by person.
 */
package de.braretix.onx.push.business;

import com.google.common.collect.ImmutableMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.push.shared.model.PushTargetApp;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PushNotificationReadDataService {

	@Nonnull
	ImmutableMultimap<PersonId, PushTargetApp> getPushTargetAppsByPersonIds(Set<PersonId> personIds);

}
