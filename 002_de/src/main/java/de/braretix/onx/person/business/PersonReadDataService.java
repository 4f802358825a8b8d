package de.braretix.onx.person.business;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.PersonUid;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;

import java.util.List;
import java.util.Map;
import java.util.Set;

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
