package de.braretix.onx.person.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.PersonUid;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.DBProfileComponent;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import org.joda.time.DateTime;

import org.jspecify.annotations.Nullable;

/**
 * Read-only service for accessing person data.
 * <p>
 * This interface provides query operations for retrieving person information
 * without any modification capabilities.
 */
public interface PersonReadDataService {

    /**
     * Returns null when no person has this id.
     */
    @Nullable DBPerson getPersonById(PersonId personId);

    @Nullable DBPerson getPersonByUid(PersonUid uid);

    /**
     * The same lookup for a uid given as a plain UUID, as Kafka keys carry it.
     */
    default @Nullable DBPerson getPersonByUid(final UUID uid) {
        return getPersonByUid(new PersonUid(uid));
    }

    /**
     * The persons whose birthday falls within daysToCover days from today.
     */
    ImmutableList<PersonId> getUpcommingBirthDays(int daysToCover, DateTime today);

    /**
     * The stored profile components of the given persons; persons without components have no
     * entries.
     */
    ImmutableListMultimap<PersonId, DBProfileComponent> getProfileComponentsByIds(Set<PersonId> personIds);

    /**
     * Hands every person whose password is still an MD5 hash to the consumer, with that hash.
     * Returns whether any such person was found.
     */
    boolean getPersonWithMd5Password(BiConsumer<PersonId, String> consumer);

    ImmutableMap<PersonId, DBPerson> getPersonsByIds(Set<PersonId> personIds);

    Map<PersonId, DBEmailNotificationSettings> getEmailNotificationSettingsByPersonIds(Set<PersonId> personIds);

    DBAccountSettings getAccountSettingsByPersonId(PersonId personId);

    List<PersonId> getPersonIdsByRole(List<String> roleNames);

    @Nullable PersonId getPersonIdByEmail(String email);

    /**
     * The tenant may be null, so callers have to handle both the scoped and the unscoped lookup.
     */
    @Nullable PersonId getPersonIdByEmailAndTenant(String email, final @Nullable TenantId tenantId);

    int getActiveUserCount();

    int getTotalUserCount();

    /**
     * A multimap, because one person can hold several roles. Persons with no roles have no entry.
     */
    ImmutableSetMultimap<PersonId, PersonRole> getPersonRoles(Set<PersonId> personIds);

}
