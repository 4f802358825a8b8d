package de.braretix.onx.person.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.PersonUid;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.DBProfileComponent;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public interface PersonDAO {

	void updatePersonActivated(PersonId id, boolean activated);

	void updatePersonBlocked(PersonId id, boolean blocked);

	@Nonnull
	PersonId insertPerson(DBPerson person, DateTime createdAt);

	@Nonnull
	ImmutableMap<PersonId, DBPerson> getPersonsByIds(Set<? extends PersonId> personIds);

	@Nonnull
	ImmutableSetMultimap<PersonId, PersonRole> getPersonRoles(Set<? extends PersonId> personIds);

	void deletePerson(PersonId person);

	@Nonnull
	List<DBProfileComponent> getProfileComponents(Set<? extends PersonId> personIds);

	void saveProfileComponent(DBProfileComponent dbProfileComponent);

	/**
	 * Only modifyDate may be null here, whereas updatePersonModifyDate requires a date.
	 */
	void updatePerson(DBPerson dbPerson, @Nullable DateTime modifyDate);

	/**
	 * Marks one single person for deletion.
	 */
	void markAsDeleted(PersonId personId);

	@CheckForNull
	PersonId getPersonIdByHash(String hash);

	@Nonnull
	ImmutableMap<String, PersonId> getPersonIdsByEmails(Set<String> emails);

	@CheckForNull
	PersonId getPersonIdByEmailOrNewmail(String email);

	@CheckForNull
	DBAccountSettings getAccountSettingsByPersonId(PersonId personId);

	/**
	 * Accepts any Collection of ids, while the other bulk lookups take a Set.
	 */
	@Nonnull
	ImmutableMap<PersonId, DBEmailNotificationSettings> getEmailNotificationSettingsByPersonIds(
			Collection<PersonId> personIds);

	void saveEmailNotificationSettings(DBEmailNotificationSettings settings);

	void updateAccountSettings(DBAccountSettings settings);

	/**
	 * Takes java.util.Date, while insertPerson and updatePerson use Joda DateTime.
	 */
	void updateLastLoginDate(PersonId id, Date date);

	void updatePassword(PersonId id, String password);

	/**
	 * This overload also takes the current password along with the new one.
	 */
	void updatePassword(PersonId id, String oldPassword, String newPassword);

	void setPersonRoles(PersonId personId, Set<PersonRole> roles);

	void addPersonRoles(PersonId personId, Set<PersonRole> roles);

	@Nonnull
	List<PersonId> getAllPersonIds(boolean filterDeleted, int offset, int limit);

	void updateImage(PersonId personId, String imageId);

	/**
	 * The reference day is a parameter, so the result depends on the caller's today rather than on
	 * a clock read here.
	 */
	@Nonnull
	ImmutableList<PersonId> getUpcomingBirthdays(
			int daysAhead,
			DateTime today);

	@Nonnull
	List<PersonId> getPersonIdsByRole(List<String> roles);

	void updatePersonModifyDate(PersonId personId, Date modifyDate);

	int getActiveUserCount();

	int getTotalUserCount();

	void synchronizePersonRoles(Set<PersonRole> roleList);

	/**
	 * Iterate over all persons.
	 */
	int forAllPersons(Consumer<DBPerson> action);

	/**
	 * action receives the persons as immutable lists rather than one at a time.
	 */
	int forAllPersonsChunked(int chunkSize, Consumer<ImmutableList<DBPerson>> action);

	int forAllPersonRoles(BiConsumer<PersonId, PersonRole> action);

	/**
	 * Check, if a person has an md5 password.
	 *
	 * @param action The callback to call for the person, if found
	 */
	boolean getPersonWithMd5Password(BiConsumer<PersonId, String> action);

	@CheckForNull
	DBPerson getPersonByUid(PersonUid uid);

	/**
	 * Persons whose uid is not found are absent from the map.
	 */
	@Nonnull
	ImmutableMap<PersonUid, DBPerson> getPersonsByUids(Set<PersonUid> uids);

	/**
	 * The address is compared case-insensitively. A null tenant matches persons without a tenant.
	 */
	@CheckForNull
	PersonId getPersonIdByEmailAndTenant(String email, @Nullable TenantId tenantId);

	/**
	 * Like getPersonIdByEmailAndTenant, but also matches the pending new address.
	 */
	@CheckForNull
	PersonId getPersonIdByEmailOrNewmailAndTenant(String email, @Nullable TenantId tenantId);

	/**
	 * The persons that are not deleted and belong to the tenant.
	 */
	@Nonnull
	ImmutableSet<PersonId> getPersonIdsForTenant(TenantId tenantId);

	/**
	 * The deactivated persons that are not deleted yet; with a date, only those not modified
	 * since then.
	 */
	@Nonnull
	ImmutableSet<PersonId> getDeactivatedPersonIds(@Nullable Date notModifiedSince);

	/**
	 * The deactivated persons that are not deleted yet and have no tenant.
	 */
	@Nonnull
	ImmutableSet<PersonId> getDeactivatedPersonIdsWithoutTenant();

	/**
	 * The image ids still stored for deleted persons.
	 */
	@Nonnull
	ImmutableMap<PersonId, String> getImagesOfDeletedPersons();
}
