/*
 * Implements person reads and writes as a thin layer over the person DAO, holding no state beyond
 * that one injected dependency. Most methods forward directly. The few that add logic turn single
 * lookups into one-element bulk queries, copy a newly inserted id back onto the caller's object,
 * choose between replacing and adding roles, and group flat profile component rows by person.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.PersonUid;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonReadWriteDataService;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.DBProfileComponent;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PersonReadWriteDataServiceImpl implements PersonReadWriteDataService {
    private final PersonDAO _personDAO;

    /**
     * Value object pairing a day count with a start time. Equality and hashing go only by its
     * printed form, so two instances with the same calendar day and interval are equal even when
     * their times of day differ.
     */
    static class IntervalAndTime {
        final int _interval;
        final DateTime _time;
        private final String _asString;

        IntervalAndTime(final int interval, final DateTime time) {
            _interval = interval;
            _time = time;
            // Computed once in the constructor: the date printed with the pattern, then a plus
            // sign, then the interval, so an interval of 7 gives a string ending in "+7". The time
            // of day is not part of it.
            _asString = DateTimeFormat.forPattern("YYYY-MM-dd").print(_time) + "+" + _interval;
        }

        @Override
        public final String toString() {
            return _asString;
        }

        @Override
        public final boolean equals(final Object obj) {
            // Null and other types are unequal, and matching on the cached string keeps equals
            // consistent with hashCode.
            return obj == this || (obj != null && obj instanceof IntervalAndTime && Objects.equal(_asString, ((IntervalAndTime) obj)._asString));
        }

        @Override
        public final int hashCode() {
            return _asString.hashCode();
        }
    }


    @Autowired
    public PersonReadWriteDataServiceImpl(final PersonDAO personDAO) {
        _personDAO = personDAO;
    }

    @Override
    public PersonId updatePerson(final DBPerson dbPerson, final @Nullable DateTime updatedModifyDate) {
        // The returned id is taken from the passed object, so that object must already carry the
        // id of the row being updated.
        _personDAO.updatePerson(dbPerson, updatedModifyDate);
        return dbPerson.getId();
    }

    @Override
    public PersonId insertPerson(final DBPerson dbPerson, final DateTime createDate) {
        // The DAO hands back the generated id, which is written onto the caller's object so the
        // same instance can be used afterwards as a persisted person.
        PersonId personId = _personDAO.insertPerson(dbPerson, createDate);
        dbPerson.setId(personId);
        return personId;
    }

    @Override
    public int getActiveUserCount() {
        return _personDAO.getActiveUserCount();
    }

    @Override
    public int getTotalUserCount() {
        return _personDAO.getTotalUserCount();
    }

    @Override
    public @Nullable DBPerson getPersonById(final PersonId personId) {
        // Reuses the bulk query with a one-element set. An unknown id is simply absent from the
        // map, so get returns null.
        return _personDAO.getPersonsByIds(ImmutableSet.of(personId)).get(personId);
    }

    @Override
    public @Nullable DBPerson getPersonByUid(final PersonUid uid) {
        return _personDAO.getPersonByUid(uid);
    }

    @Override
    public ImmutableMap<PersonId, DBPerson> getPersonsByIds(final Set<PersonId> personIds) {
        return _personDAO.getPersonsByIds(personIds);
    }

    @Override
    public List<PersonId> getPersonIdsByRole(final List<String> roleName) {
        return _personDAO.getPersonIdsByRole(roleName);
    }

    @Override
    public void updatePersonActivated(final PersonId personId, final boolean activated) {
        _personDAO.updatePersonActivated(personId, activated);
    }

    @Override
    public void updatePersonBlocked(final PersonId personId, final boolean blocked) {
        _personDAO.updatePersonBlocked(personId, blocked);
    }

    @Override
    public void saveEmailNotificationSettings(final DBEmailNotificationSettings settings) {
        _personDAO.saveEmailNotificationSettings(settings);
    }

    @Override
    public void savePersonRoles(final PersonId personToChangeRolesFor, final Set<PersonRole> roles, final boolean override) {
        // With override, the stored roles become exactly the given set; otherwise the given roles
        // are added to whatever roles the person already has.
        if (override) {
            _personDAO.setPersonRoles(personToChangeRolesFor, roles);
        } else {
            _personDAO.addPersonRoles(personToChangeRolesFor, roles);
        }
    }

    @Override
    public Map<PersonId, DBEmailNotificationSettings> getEmailNotificationSettingsByPersonIds(final Set<PersonId> personIds) {
        return _personDAO.getEmailNotificationSettingsByPersonIds(personIds);
    }

    @Override
    public DBAccountSettings getAccountSettingsByPersonId(final PersonId personId) {
        return _personDAO.getAccountSettingsByPersonId(personId);
    }

    @Override
    public @Nullable PersonId getPersonIdByEmail(final String email) {
        // Uses the same one-element bulk pattern as the id lookup. The result map is read with the
        // exact string passed in, and an address with no match gives null.
        return _personDAO.getPersonIdsByEmails(ImmutableSet.of(email)).get(email);
    }

    @Override
    public @Nullable PersonId getPersonIdByEmailAndTenant(final String email, final @Nullable TenantId tenantId) {
        return _personDAO.getPersonIdByEmailAndTenant(email, tenantId);
    }

    @Override
    public void updatePersonModifyDate(final PersonId id, final Date modifyDate) {
        _personDAO.updatePersonModifyDate(id, modifyDate);
    }

    @Override
    public ImmutableSetMultimap<PersonId, PersonRole> getPersonRoles(final Set<PersonId> personIds) {
        return _personDAO.getPersonRoles(personIds);
    }

    @Override
    public void updatePassword(final PersonId id, final String oldHashedPassword, final String hashedPassword) {
        // This three-argument form also passes the old hash to the DAO, while the two-argument
        // form below passes only the new one.
        _personDAO.updatePassword(id, oldHashedPassword, hashedPassword);
    }

    @Override
    public void updatePassword(final PersonId id, final String hashedPassword) {
        _personDAO.updatePassword(id, hashedPassword);
    }

    @Override
    public ImmutableList<PersonId> getUpcommingBirthDays(final int interval, final DateTime currentTime) {
        return _personDAO.getUpcomingBirthdays(interval, currentTime);
    }

    @Override
    public ImmutableListMultimap<PersonId, DBProfileComponent> getProfileComponentsByIds(final Set<PersonId> personIds) {
        // An empty set needs no query.
        if (personIds.isEmpty()) {
            return ImmutableListMultimap.of();
        }
        // Each stored component is keyed by its own person id. Keys keep the order in which they
        // first appear in the DAO's list, and the components of one person keep their list order.
        // Persons with no rows get no entry, so get on them returns an empty list.
        return _personDAO.getProfileComponents(personIds).stream()
            .collect(ImmutableListMultimap.toImmutableListMultimap(DBProfileComponent::getPersonId, component -> component));
    }

    @Override
    public void saveProfileComponent(final DBProfileComponent dbProfileComponent) {
        _personDAO.saveProfileComponent(dbProfileComponent);
    }

    @Override
    public void deletePerson(final PersonId personId) {
        _personDAO.deletePerson(personId);
    }

    @Override
    public boolean getPersonWithMd5Password(final BiConsumer<PersonId, String> personWithMd5PasswordConsumer) {
        // The boolean result comes straight from the DAO, which also drives the consumer.
        return _personDAO.getPersonWithMd5Password(personWithMd5PasswordConsumer);
    }
}
