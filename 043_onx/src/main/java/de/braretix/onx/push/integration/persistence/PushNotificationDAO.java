/*
 * Declares the persistence operations for push target app registrations: a lookup of registrations
 * grouped by person, an insert that returns the new registration id, a removal by receiver, and a
 * read of a bounded batch of social registrations that carry a locale.
 */
package de.braretix.onx.push.integration.persistence;

import com.google.common.collect.ImmutableMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.push.integration.persistence.ibatis.DBPushTargetApp;
import de.braretix.onx.push.integration.persistence.ibatis.DBPushTargetAppWithLocale;
import de.braretix.onx.push.shared.model.PushRegistrationId;
import de.braretix.onx.push.shared.model.PushTargetApp;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PushNotificationDAO
{
	@Nonnull
	public ImmutableMultimap<PersonId, DBPushTargetApp> getPushTargetAppsByPersonIds(Set<PersonId> personIds);

	@Nonnull
	public PushRegistrationId insertPushTargetApp(PushTargetApp pushTargetApp, PersonId personId);

	void removePushTargetAppsByReceivers(Iterable<PushTargetApp.Receiver> receivers);

    /**
     * The argument is the maximum number of rows returned; the migration reads 100 at a time and
     * repeats until the result is empty.
     */
    List<DBPushTargetAppWithLocale> getSocialPushTargetAppsWithLocale(int n);
}
