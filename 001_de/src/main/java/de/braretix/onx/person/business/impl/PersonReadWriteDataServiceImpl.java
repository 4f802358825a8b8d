/*
 * Reads and writes person data through PersonDAO, with caches in front of most reads and
 * invalidation after each write. Lookups by id, profile components, roles and upcoming birthdays
 * go through accessor classes built on the shared Ehcache client. The active-user count, account
 * settings and email notification settings go through CacheHelper keys built from
 * PersonServiceCacheName. Writes change the database first and then drop the affected entries,
 * mostly via deleteFromCache; some callers block on its asynchronous delete futures through
 * getResult. Deleting a person flushes both the Memcached and the Ehcache client entirely.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.CacheKey;
import com.ellebex.toro.cache.CacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.ellebex.toro.cache.memcached.MemcachedClientCache;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Lists;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.CacheHelper;
import de.braretix.onx.common.cache.AbstractListMultiMapCacheAccessor;
import de.braretix.onx.common.cache.AbstractMapLoadingCacheAccessor;
import de.braretix.onx.common.cache.AbstractSingleLoadingCacheAccessor;
import de.braretix.onx.common.cache.UniDirectionalCacheAccessor;
import de.braretix.onx.common.shared.model.LongId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.container.business.EntityMemberWriteDataService;
import de.braretix.onx.person.business.PersonReadWriteDataService;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.DBProfileComponent;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.BiConsumer;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PersonReadWriteDataServiceImpl implements PersonReadWriteDataService {
    private static final Logger LOG = LoggerFactory.getLogger(PersonReadWriteDataServiceImpl.class);

    /**
     * Cache names for the keys handled by CacheHelper; each constant carries the string that
     * getCacheName returns as its cache name.
     */
    private enum PersonServiceCacheName implements CacheName {
        IS_SUPER_ADMIN("person.isSuperAdmin.id"), //
        PERSON_DYNAMIC_ATTRIBUTE("person.dynamicAttributes.id"), //
        EMPLOYMENT("person.employments.id"), //
        ACCOUNT_SETTINGS("person.accountsettings.id"), //
        EMAIL_NOTIFICATION_SETTINGS("EmailNotificationSettings"), //
        GENERIC("PersonServiceGeneric"), //
        OCCUPATIONS_PREFIX("Occupations"), //
        INDUSTRIES_PREFIX("Industries"), //
        JOBSTATUS_PREFIX("JobStatus"), //
        UNIVERSITY_DEPARTMENT_PREFIX("UniversityDepartment");

        private final String _prefix;

        private PersonServiceCacheName(@Nonnull final String prefix) {
            _prefix = prefix;
        }

        @Override
        public String getCacheName() {
            return _prefix;
        }
    }

    /**
     * Caches keyed by a bare PersonId that deleteFromCache clears for one person. ACCOUNT_SETTINGS
     * keys have the same shape as createAccountSettingsCacheKey, so cached account settings are
     * dropped too. EMAIL_NOTIFICATION_SETTINGS is not in this set and is deleted only by
     * saveEmailNotificationSettings.
     */
    private static final ImmutableSet<PersonServiceCacheName> PERSON_ID_CACHES = ImmutableSet
            .of(PersonServiceCacheName.IS_SUPER_ADMIN, PersonServiceCacheName.EMPLOYMENT, PersonServiceCacheName.ACCOUNT_SETTINGS);

    /**
     * One key holds the active-user count for everyone; deleteFromCache removes it, so any change
     * to a single person forces a recount.
     */
    private static final CacheKey ACTIVE_PERSONS_CACHE_KEY = new CacheKey(PersonServiceCacheName.GENERIC, "ACTIVE_PERSONS");

    private final EhcacheClient _ehcacheClient;
    private final MemcachedClientCache _cache;
    private final PersonByIdCacheAccessor _personByIdCache;
    private final PersonDAO _personDAO;
    private final UpcommingBirthdaysCacheAccessor _upcommingBirthdaysCacheAccessor;

    /**
     * Loads profile components for a set of person ids in one DAO call and groups the rows under
     * the person id that objectToKey reads from each row. Cache entries are keyed by the id's
     * toString, and copyCollection delegates to the base class's fastCopy.
     */
    private static class ProfileComponentsByIdCacheAccessor
            extends AbstractListMultiMapCacheAccessor<PersonServiceEhCacheName, PersonId, DBProfileComponent> {

        private final PersonDAO _personDAO;

        ProfileComponentsByIdCacheAccessor(@Nonnull final EhcacheClient cache, @Nonnull final PersonDAO personDAO) {
            super(cache, PersonServiceEhCacheName.PROFILE_COMPONENTS);
            this._personDAO = personDAO;
        }

        @Override
        protected PersonId objectToKey(final DBProfileComponent dbResult) {
            return dbResult.getPersonId();
        }

        @Override
        protected Iterable<? extends DBProfileComponent> getListFromDatabase(final Set<? extends PersonId> inputs) {
            return _personDAO.getProfileComponents(inputs);
        }

        @Override
        @SuppressWarnings("nls")
        protected String keyToString(final PersonId key) {
            return key.toString();
        }

        @Override
        protected Collection<DBProfileComponent> copyCollection(final Collection<DBProfileComponent> o) {
            return fastCopy(o);
        }
    }

    /**
     * Cache key for birthday lookups that combines the look-ahead interval with the reference
     * time.
     */
    static class IntervalAndTime {
        final int _interval;
        final DateTime _time;
        private final String _asString;

        IntervalAndTime(final int interval, @Nonnull final DateTime time) {
            this._interval = interval;
            this._time = time;
            // The string holds only the calendar date plus '+' and the interval, so with interval
            // 7 it ends in "+7". The time of day is dropped, so two times on the same day with the
            // same interval map to one key.
            this._asString = DateTimeFormat.forPattern("YYYY-MM-dd").print(_time) + '+' + _interval; //$NON-NLS-1$
        }

        @Override
        public final String toString() {
            return _asString;
        }

        @Override
        public final boolean equals(final Object obj) {
            // Equality and hashCode both use the formatted string rather than the raw fields,
            // which keeps them consistent with each other and with keyToString in the birthday
            // accessor.
            return obj == this || obj != null && obj instanceof IntervalAndTime
                    && Objects.equal(this._asString, ((IntervalAndTime) obj)._asString);
        }

        @Override
        public final int hashCode() {
            return _asString.hashCode();
        }
    }

    /**
     * Caches the list of person ids with upcoming birthdays per IntervalAndTime, loading a single
     * key at a time from PersonDAO.
     */
    private static class UpcommingBirthdaysCacheAccessor
            extends AbstractSingleLoadingCacheAccessor<PersonServiceEhCacheName, IntervalAndTime, ImmutableList<PersonId>> {

        private final PersonDAO _personDAO;

        UpcommingBirthdaysCacheAccessor(@Nonnull final CacheClient<? super PersonServiceEhCacheName> cache,
                @Nonnull final PersonDAO personDAO) {
            super(cache, PersonServiceEhCacheName.UP_COMMING_BIRTHDAYS);
            _personDAO = personDAO;
        }

        @Override
        protected ImmutableList<PersonId> getFromDatabaseSingle(final IntervalAndTime input) {
            return _personDAO.getUpcomingBirthdays(input._interval, input._time);
        }

        @Override
        @SuppressWarnings("nls")
        protected String keyToString(final IntervalAndTime key) {
            return key.toString();
        }
    }

    /**
     * Caches DBPerson rows by PersonId, loading any number of ids with one batch DAO query.
     * copyObject builds a new DBPerson with the copy constructor.
     */
    private static class PersonByIdCacheAccessor extends AbstractMapLoadingCacheAccessor<PersonServiceEhCacheName, PersonId, DBPerson> {
        private final PersonDAO _personDAO;

        PersonByIdCacheAccessor(@Nonnull final EhcacheClient cache, @Nonnull final PersonDAO personDAO) {
            super(cache, PersonServiceEhCacheName.PERSON);
            this._personDAO = personDAO;
        }

        @Override
        protected Map<PersonId, DBPerson> getFromDatabaseMulti(final Set<? extends PersonId> inputs) {
            return _personDAO.getPersonsByIds(inputs);
        }

        @Override
        @SuppressWarnings("nls")
        protected String keyToString(final PersonId input) {
            return input.toString();
        }

        @Override
        protected DBPerson copyObject(final DBPerson o) {
            return new DBPerson(o);
        }
    }

    private final CacheHelper _cacheHelper;
    private final ProfileComponentsByIdCacheAccessor _profileComponentsByIdCache;
    private final EntityMemberWriteDataService _entityMemberWriteDataService;

    private final UniDirectionalCacheAccessor<PersonServiceEhCacheName, PersonId, PersonRole> _personRoleCacheAccessor;

    /**
     * All accessors are built here on the same Ehcache client and DAO. The Memcached client is
     * kept only for the full flush in deletePerson.
     */
    @Autowired
    @ParametersAreNonnullByDefault
    public PersonReadWriteDataServiceImpl(final EhcacheClient ehCacheClient, final MemcachedClientCache cache, final PersonDAO personDAO,
            final CacheHelper cacheHelper, final EntityMemberWriteDataService entityMemberWriteDataService) {
        _personDAO = personDAO;
        _ehcacheClient = ehCacheClient;
        _cache = cache;
        _entityMemberWriteDataService = entityMemberWriteDataService;
        _personByIdCache = new PersonByIdCacheAccessor(ehCacheClient, personDAO);
        _upcommingBirthdaysCacheAccessor = new UpcommingBirthdaysCacheAccessor(ehCacheClient, personDAO);
        _cacheHelper = cacheHelper;
        _profileComponentsByIdCache = new ProfileComponentsByIdCacheAccessor(ehCacheClient, personDAO);
        _personRoleCacheAccessor = createPersonRoleCacheAccessor(ehCacheClient, personDAO);
    }

    @Nonnull
    private static UniDirectionalCacheAccessor<PersonServiceEhCacheName, PersonId, PersonRole> createPersonRoleCacheAccessor(
            final EhcacheClient ehCacheClient, final PersonDAO personDAO) {
        // The role accessor gets PersonDAO.getPersonRoles as its loader and LongId::toString to
        // turn a PersonId into its cache key string.
        return new UniDirectionalCacheAccessor<>(ehCacheClient, PersonServiceEhCacheName.PERSON_ROLES, personDAO::getPersonRoles,
                LongId::toString);
    }

    @Override
    public PersonId updatePerson(final DBPerson dbPerson, final DateTime updatedModifyDate) {
        // The database is written before invalidating, so a read that refills the cache afterwards
        // sees the new row.
        _personDAO.updatePerson(dbPerson, updatedModifyDate);
        // Upcoming-birthday results are built from person rows, so every cached interval is
        // dropped, not only the entries for this person.
        _upcommingBirthdaysCacheAccessor.invalidateAll();
        final PersonId id = dbPerson.getId();
        // Blocks until all deletes from deleteFromCache finish, so the caller's next read does not
        // hit the old person entry.
        getResult(deleteFromCache(id));
        return id;
    }

    // XXX pruefen ob person bereits existiert anhand von id
    @Override
    public PersonId insertPerson(final DBPerson dbPerson, final DateTime createDate) {
        // The DAO returns the generated id, which is written back into the passed object and also
        // used to clear any cache entries under that id.
        final PersonId personId = _personDAO.insertPerson(dbPerson, createDate);
        dbPerson.setId(personId);
        _upcommingBirthdaysCacheAccessor.invalidateAll();
        getResult(deleteFromCache(personId));
        return personId;
    }

    @Override
    public int getActiveUserCount() {
        // The DAO count runs only when ACTIVE_PERSONS_CACHE_KEY has no entry. Numbers.intValue
        // converts the cached value to an int.
        return Numbers.intValue(_cacheHelper.getFromCache(ACTIVE_PERSONS_CACHE_KEY, () -> _personDAO.getActiveUserCount()));
    }

    @Override
    public int getTotalUserCount() {
        // Not cached: each call queries the DAO.
        return _personDAO.getTotalUserCount();
    }

    @Override
    public DBPerson getPersonById(final PersonId personId) {
        // Served from the person-by-id accessor, which loads the row from PersonDAO when it is not
        // cached.
        return _personByIdCache.getSingle(personId);
    }

    @Override
    public ImmutableMap<PersonId, DBPerson> getPersonsByIds(final Set<PersonId> personIds) {
        return _personByIdCache.getMap(personIds);
    }

    @Override
    public List<PersonId> getPersonIdsByRole(final List<String> roleName) {
        return _personDAO.getPersonIdsByRole(roleName);
    }

    @Override
    public void updatePersonActivated(final PersonId personId, final boolean activated) {
        // The flag change affects the cached person and the active-user count, so deleteFromCache
        // runs and this call waits for it.
        _personDAO.updatePersonActivated(personId, activated);

        getResult(deleteFromCache(personId));
    }

    @Override
    public void updatePersonBlocked(final PersonId personId, final boolean blocked) {
        _personDAO.updatePersonBlocked(personId, blocked);

        getResult(deleteFromCache(personId));
    }

    @Override
    public void saveEmailNotificationSettings(final DBEmailNotificationSettings settings) {
        // Only this person's notification-settings entry is removed, under the same key shape that
        // getEmailNotificationSettingsByPersonIds builds.
        _personDAO.saveEmailNotificationSettings(settings);
        _cacheHelper.delete(new CacheKey(PersonServiceCacheName.EMAIL_NOTIFICATION_SETTINGS, settings.getPersonId()));
    }

    @Override
    public ImmutableList<PersonId> getUpcommingBirthDays(final int interval, final DateTime currentTime) {
        // Calls the accessor's loader method directly, so the list comes from
        // PersonDAO.getUpcomingBirthdays each time. A null result becomes an empty list.
        final ImmutableList<PersonId> result = _upcommingBirthdaysCacheAccessor.getFromDatabaseSingle(new IntervalAndTime(interval, currentTime));
        return result != null ? result : ImmutableList.of();
    }

    @Override
    public Collection<Future<Boolean>> deleteFromCache(final PersonId id) {
        // A null id yields no futures, so getResult on this result returns an empty list.
        if (id == null) {
            return Collections.emptyList();
        }
        // Entity-member caches for this person are cleared first. This call is synchronous; the
        // deletes below are asynchronous.
        _entityMemberWriteDataService.invalidateCache(ImmutableSet.of(id), ImmutableSet.of());
        // The capacity is only a size hint. The list gets five futures: three from
        // PERSON_ID_CACHES, one for the person-by-id entry and one for the active-user count.
        final Collection<Future<Boolean>> futures = Lists.newArrayListWithCapacity(PersonServiceCacheName.values().length + 3);
        for (final PersonServiceCacheName cacheKey : PERSON_ID_CACHES) {
            futures.add(_cacheHelper.asyncDelete(new CacheKey(cacheKey, id)));
        }

        futures.add(_personByIdCache.invalidateKey(id));
        futures.add(_cacheHelper.asyncDelete(ACTIVE_PERSONS_CACHE_KEY));
        return futures;
    }

    @Nonnull
    private ImmutableList<Boolean> getResult(final Collection<Future<Boolean>> futures) {
        final ImmutableList.Builder<Boolean> builder = ImmutableList.builder();
        for (final Future<Boolean> future : futures) {
            try {
                builder.add(future.get());
            } catch (final InterruptedException e) {
                LOG.info("Interrupted while waiting for cache key to be deleted", e); //$NON-NLS-1$
                Thread.currentThread().interrupt();
                break;
            } catch (final ExecutionException e) {
                LOG.info("Exception while waiting for cache key to be deleted", e); //$NON-NLS-1$
            }
        }
        return builder.build();
    }

    @Override
    public ImmutableListMultimap<PersonId, DBProfileComponent> getProfileComponentsByIds(final Set<PersonId> personIds) {
        // Grouped by person id through the profile-component accessor, which loads the ids it
        // lacks from PersonDAO in one batch.
        return _profileComponentsByIdCache.getMultiMap(personIds);
    }

    @Override
    public void saveProfileComponent(final DBProfileComponent dbProfileComponent) {
        _personDAO.saveProfileComponent(dbProfileComponent);
        // The profile-component entry is removed and awaited. The deletes started by
        // deleteFromCache are not awaited here, so they may finish after this method returns.
        _profileComponentsByIdCache.invalidateKeyAndWait(dbProfileComponent.getPersonId());
        deleteFromCache(dbProfileComponent.getPersonId());
    }

    @Override
    public void deletePerson(final PersonId personId) {
        // Instead of removing single keys, both whole cache clients are flushed, which clears
        // entries for every person and every other user of those clients.
        _personDAO.deletePerson(personId);
        _cache.flush();
        _ehcacheClient.flush();
    }

    @Override
    public void savePersonRoles(final PersonId personToChangeRolesFor, final Set<PersonRole> roles, final boolean override) {
        // With override the stored roles are replaced by the given set; otherwise the set is added
        // to the roles already stored.
        if (override) {
            _personDAO.setPersonRoles(personToChangeRolesFor, roles);
        } else {
            _personDAO.addPersonRoles(personToChangeRolesFor, roles);
        }
        // Only the role cache depends on role data, so only this person's role entry is
        // invalidated.
        _personRoleCacheAccessor.invalidateKey(personToChangeRolesFor);
    }

    @Override
    public Map<PersonId, DBEmailNotificationSettings> getEmailNotificationSettingsByPersonIds(final Set<PersonId> personIds) {

        // CacheHelper is told how to build the key for one id and how to load a set of ids from
        // PersonDAO in one call.
        return _cacheHelper.getByIdsMap(personIds,
                new CacheHelper.GetByIdsInterface<PersonId, DBEmailNotificationSettings>() {

                    @Override
                    public CacheKey cacheKey(final PersonId pid) {
                        return new CacheKey(PersonServiceCacheName.EMAIL_NOTIFICATION_SETTINGS, pid);
                    }

                    @Override
                    public ImmutableMap<PersonId, DBEmailNotificationSettings> ibatisGetByIds(final Set<PersonId> pids) {
                        return _personDAO.getEmailNotificationSettingsByPersonIds(pids);
                    }

                });
    }


    @Override
    public DBAccountSettings getAccountSettingsByPersonId(final PersonId personId) {
        // Loads from the DAO only when no cached entry exists. That entry is cleared by
        // deleteFromCache through PERSON_ID_CACHES.
        return _cacheHelper.getFromCache(createAccountSettingsCacheKey(personId), () -> _personDAO.getAccountSettingsByPersonId(personId));
    }

    @Nonnull
    private static CacheKey createAccountSettingsCacheKey(final PersonId personId) {
        return new CacheKey(PersonServiceCacheName.ACCOUNT_SETTINGS, personId);
    }

    @Override
    public void invalidateUpcommingBirthdays() {
        // Drops every cached birthday list, for every interval and date.
        _upcommingBirthdaysCacheAccessor.invalidateAll();
    }

    @Override
    public PersonId getPersonIdByEmail(final String email) {
        // Reuses the batch lookup with a one-element set and returns whatever id the resulting map
        // holds under this exact email string.
        return _personDAO.getPersonIdsByEmails(ImmutableSet.of(email)).get(email);
    }

    @Override
    public void updatePersonModifyDate(final PersonId id, final Date modifyDate) {
        // A changed modify date changes the cached person, so the same blocking invalidation as
        // updatePerson follows.
        _personDAO.updatePersonModifyDate(id, modifyDate);
        getResult(deleteFromCache(id));
    }

    @Override
    public boolean getPersonWithMd5Password(final BiConsumer<PersonId, String> personWithMd5PasswordConsumer) {
        // Not cached: the consumer receives person ids with their stored password values straight
        // from the DAO, and the DAO's boolean is passed through.
        return _personDAO.getPersonWithMd5Password(personWithMd5PasswordConsumer);
    }

    @Override
    public ImmutableSetMultimap<PersonId, PersonRole> getPersonRoles(final Set<PersonId> personIds) {
        // Served from the role accessor, which loads missing ids through PersonDAO.getPersonRoles.
        return _personRoleCacheAccessor.getMultiMap(personIds);
    }

    @Override
    public void updatePassword(final PersonId id, final String oldHashedPassword, final String hashedPassword) {
        _personDAO.updatePassword(id, oldHashedPassword, hashedPassword);
        // The deletes are started but not awaited, so this returns as soon as they are queued. The
        // overload below behaves the same way.
        deleteFromCache(id);
    }

    @Override
    public void updatePassword(final PersonId id, final String hashedPassword) {
        _personDAO.updatePassword(id, hashedPassword);
        deleteFromCache(id);
    }
}
