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

/**
 * Data Access Object for querying information from and changing information in the push notification tables.
 */
@ParametersAreNonnullByDefault
public interface PushNotificationDAO {

    /**
     * Loads all push target registrations for the given persons
     * @param personIds the person ids
     * @return a multimap of all registrations indexed by person id
     */
    @Nonnull
    ImmutableMultimap<PersonId, DBPushTargetApp> getPushTargetAppsByPersonIds(Set<PersonId> personIds);

    /**
     * Inserts a new push target registrations for the given person
     * @param app the registration
     * @param personId the person id
     * @return the new id
     */
    @Nonnull
    PushRegistrationId insertPushTargetApp(PushTargetApp app, PersonId personId);

    /**
     * Update a push target registration for the given person
     * @param id the id
     * @param app the registration
     * @param personId the person id
     * @return true if it was updated (i.e. if the id is valid)
     */
    boolean updatePushTargetApp(PushRegistrationId id, PushTargetApp app, PersonId personId);

    /**
     * Removes a push target registration for the given person
     * @param id the id
     * @param personId the person id
     * @return true if it was removed (i.e. if the id is valid)
     */
    boolean removePushTargetApp(PushRegistrationId id, PersonId personId);

    /**
     * Removes all registrations by the given person ids. This might be a parition delete to be able to support large collections.
     * @param personIds the person ids to delete the records for
     */
    void removePushTargetAppsByPersonIds(Set<PersonId> personIds);

    /**
     * Deletes the registrations that match any of the given receivers, with no person given. The
     * IBatis implementation calls this before each insert, so the insert replaces an earlier
     * registration for the same receiver.
     */
    void removePushTargetAppsByReceivers(Iterable<PushTargetApp.Receiver> receivers);

    /**
     * Returns at most limit rows with no offset, so callers page through the rows by removing them.
     */
    List<DBPushTargetAppWithLocale> getSocialPushTargetAppsWithLocale(int limit);
}
