package de.braretix.onx.person.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;

import de.braretix.onx.ada.model.AdaAppId;
import de.braretix.onx.app.model.AppId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBHomeScreenEntry;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface PersonSettingsDao {

	/**
	 * Maps each setting id to its stored string value for one person.
	 */
	@Nonnull
	ImmutableMap<String, String> getPersonSettings(PersonId personId);

	/**
	 * Bulk form: rows are persons, columns are setting ids and cells are values.
	 */
	@Nonnull
	ImmutableTable<PersonId, String, String> getPersonSettings(Set<PersonId> personIds);

	void storePersonSetting(PersonId personId, String settingId, String value);

	/**
	 * Uses the same row, column and value layout that the bulk getPersonSettings returns.
	 */
	void storePersonSettings(ImmutableTable<PersonId, String, String> settingsTable);

	void deleteSettingsForPersons(Set<PersonId> personIds);

	void deleteSettingForPerson(PersonId personId, String settingId);

	@Nonnull
	ImmutableList<DBHomeScreenEntry> getHomeScreenEntries(PersonId personId);

	void deleteHomeScreenEntries(PersonId personId);

	void insertHomeScreenEntries(ImmutableList<DBHomeScreenEntry> entries);

	/**
	 * The entries of the person's home screen in the tenant.
	 */
	@Nonnull
	ImmutableList<DBHomeScreenEntry> getHomeScreenEntries(PersonId personId, TenantId tenantId);

	/**
	 * The entries of the given persons' home screens in the tenant.
	 */
	@Nonnull
	ImmutableList<DBHomeScreenEntry> getHomeScreenEntries(Set<PersonId> personIds, TenantId tenantId);

	void deleteHomeScreenEntries(PersonId personId, TenantId tenantId);

	/**
	 * Removes the home screens of all persons in the tenant.
	 */
	void deleteHomeScreenEntries(TenantId tenantId);

	/**
	 * Removes the app from every home screen.
	 */
	void deleteHomeScreenEntries(AppId appId);

	/**
	 * Removes the app from every home screen.
	 */
	void deleteHomeScreenEntries(AdaAppId appId);

	/**
	 * Points the home screen entries of the tenant that still name the legacy app id to the new
	 * app id.
	 */
	void migrateHomeScreen(AdaAppId newAppId, String legacyAppId, TenantId tenantId);
}
