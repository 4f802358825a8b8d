/*
 * Spring service that forwards every push registration read and write to the PushNotificationDAO.
 * The DAO is its only state. All calls pass arguments and results through unchanged, except the
 * lookup by person ids, which turns persistence rows into shared PushTargetApp values.
 */
package de.braretix.onx.push.business.impl;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimaps;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.push.business.PushNotificationReadWriteDataService;
import de.braretix.onx.push.integration.persistence.PushNotificationDAO;
import de.braretix.onx.push.integration.persistence.ibatis.DBPushTargetApp;
import de.braretix.onx.push.shared.model.PushRegistrationId;
import de.braretix.onx.push.shared.model.PushTargetApp;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PushNotificationReadWriteDataServiceImpl implements PushNotificationReadWriteDataService {

    private final PushNotificationDAO _dao;

    @Autowired
    public PushNotificationReadWriteDataServiceImpl(PushNotificationDAO pushNotificationDAO) {
        _dao = pushNotificationDAO;
    }

    @Nonnull
    @Override
    public ImmutableMultimap<PersonId, PushTargetApp> getPushTargetAppsByPersonIds(Set<PersonId> personIds) {
        // Multimaps.transformValues gives a lazy view that would call toApp on each access, so
        // copyOf converts every row once. It keeps the per-person grouping the DAO returned.
        return ImmutableMultimap.copyOf(Multimaps.transformValues(_dao.getPushTargetAppsByPersonIds(personIds), DBPushTargetApp::toApp));
    }

    @Nonnull
    @Override
    public PushRegistrationId insertPushTargetApp(PushTargetApp app, PersonId forPerson) {
        // The returned id is the one the DAO generated for the new row.
        return _dao.insertPushTargetApp(app, forPerson);
    }

    @Override
    public boolean updatePushTargetApp(PushRegistrationId registrationId, PushTargetApp app, PersonId forPerson) {
        // False means the DAO changed no row for this id.
        return _dao.updatePushTargetApp(registrationId, app, forPerson);
    }

    @Override
    public boolean removePushTargetApp(PushRegistrationId registrationId, PersonId forPerson) {
        // False means the DAO removed no row for this id and owner.
        return _dao.removePushTargetApp(registrationId, forPerson);
    }

    @Override
    public void removePushTargetAppsByPersonIds(Set<PersonId> personIds) {
        _dao.removePushTargetAppsByPersonIds(personIds);
    }

    @Override
    public void removePushTargetAppsByReceivers(Iterable<PushTargetApp.Receiver> receivers) {
        _dao.removePushTargetAppsByReceivers(receivers);
    }
}
