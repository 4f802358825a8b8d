/*
 * Business-level push registration service built on the read/write data service and PersonService.
 * Lookups first narrow the requested person ids to persons that PersonService returns and that can
 * log in, then read registrations only for those. Add, update and remove take the owning person
 * from the user id in the authorization context. Bulk removal by person ids is forwarded as given.
 */
package de.braretix.onx.push.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.push.business.PushNotificationReadWriteDataService;
import de.braretix.onx.push.business.PushNotificationService;
import de.braretix.onx.push.shared.model.PushRegistrationId;
import de.braretix.onx.push.shared.model.PushTargetApp;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class PushNotificationServiceImpl implements PushNotificationService {

    private final PushNotificationReadWriteDataService _pushNotificationDataService;
    private final PersonService _personService;

    @Autowired
    public PushNotificationServiceImpl(PushNotificationReadWriteDataService pushNotificationDataService, PersonService personService) {
        _pushNotificationDataService = pushNotificationDataService;
        _personService = personService;
    }

    @Override
    public ImmutableSetMultimap<PersonId, PushTargetApp> getPushTargetAppsByPersonIds(Set<PersonId> personIds) {
        // Ids with a null map value or whose person cannot log in are dropped. For example,
        // requesting {A, B, C} where B maps to null and C cannot log in queries registrations for
        // A only; an empty input gives an empty set.
        final ImmutableSet<PersonId> activePersonIds = _personService.getPersonsByIds(personIds).values().stream()
            .filter(p -> p != null && p.canLogin())
            .map(DBPerson::getId)
            .collect(ImmutableSet.toImmutableSet());
        // Copying into a set multimap collapses repeated (person, app) pairs according to
        // PushTargetApp equality.
        return ImmutableSetMultimap.copyOf(_pushNotificationDataService.getPushTargetAppsByPersonIds(activePersonIds));
    }

    @Override
    public PushRegistrationId addPushTargetApp(PushTargetApp app, AuthorizationCheckContextWithUserId authContext) {
        // The owner is always the authenticated user, not anything carried by the app.
        return _pushNotificationDataService.insertPushTargetApp(app, authContext.getUserId());
    }

    @Override
    public boolean updatePushTargetApp(PushRegistrationId id, PushTargetApp app, AuthorizationCheckContextWithUserId authContext) {
        return _pushNotificationDataService.updatePushTargetApp(id, app, authContext.getUserId());
    }

    @Override
    public boolean removePushTargetApp(PushRegistrationId id, AuthorizationCheckContextWithUserId authContext) {
        return _pushNotificationDataService.removePushTargetApp(id, authContext.getUserId());
    }

    @Override
    public void removePushTargetAppsOfPersonIds(Set<PersonId> personIds) {
        // Unlike the lookup, no can-login filter applies here, so registrations of persons who
        // cannot log in are removed too.
        _pushNotificationDataService.removePushTargetAppsByPersonIds(personIds);
    }

}
