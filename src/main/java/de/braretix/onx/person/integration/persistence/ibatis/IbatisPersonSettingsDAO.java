/*
 * Keeps each person's string settings as a table of person id, key and value, and manages home
 * screen entries by person, tenant and app. Every database call goes through one
 * IbatisStatementBuilder bound to "Settings". Settings writes run inside a builder batch, and
 * set-based reads and deletes go through partition. The single-person settings methods delegate to
 * the set-based ones, so both kinds share one statement path.
 */
package de.braretix.onx.person.integration.persistence.ibatis;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Table;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.ada.model.AdaAppId;
import de.braretix.onx.app.model.AppId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.integration.persistence.PersonSettingsDao;
import de.braretix.onx.person.model.DBHomeScreenEntry;

import java.sql.SQLException;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Per-person key/value settings and home screen entries, all through the "Settings" statement
 * builder.
 */
@Repository
public class IbatisPersonSettingsDAO implements PersonSettingsDao {

	private final IbatisStatementBuilder _stmtBuilder;

	@Autowired
	public IbatisPersonSettingsDAO(final StatementBuilderFactory stmtBuilderFactory) {
		_stmtBuilder = stmtBuilderFactory.ibatisStatementBuilder("Settings");
	}

	@Override
	public ImmutableMap<String, String> getPersonSettings(final PersonId personId) {
		// ImmutableTable.row gives an empty map when the person has no settings.
		return getPersonSettings(ImmutableSet.of(personId)).row(personId);
	}

	@Override
	public ImmutableTable<PersonId, String, String> getPersonSettings(
		final Set<PersonId> personIds) {

		// Rows are person ids, columns are keys and values are the value column; a person without
		// settings has no row.
		return _stmtBuilder.select("getSettings").partition(personIds)
						.asTable("personId", "key", "value");
	}

	@Override
	public void storePersonSetting(final PersonId personId, final String key, final String value){
		// A single setting goes through the same batched path as many.
		storePersonSettings(ImmutableTable.of(personId, key, value));
	}

	@Override
	public void storePersonSettings(final ImmutableTable<PersonId, String, String> settings) {
		// The statements for all cells run inside one builder batch.
		_stmtBuilder.batch(new IbatisStatementBuilder.BatchCallback() {
			@Override
			public void execute(final SqlMapClient sqlMapClient) throws SQLException {
				// For each cell the insert runs first and the update second with the same values,
				// so the last write carries the given value.
				for (final Table.Cell<PersonId, String, String> setting : settings.cellSet()) {
					_stmtBuilder.insertDbSpecific("insertSetting")
						.param("personId", setting.getRowKey(),
							"key", setting.getColumnKey(),
							"value", setting.getValue());
					_stmtBuilder.update("updateSetting").param("personId", setting.getRowKey(),
						"key", setting.getColumnKey(),
						"value", setting.getValue());
				}
			}
		});
	}

	@Override
	public void deleteSettingsForPersons(Set<PersonId> personIds) {
		// Removes all keys of every given person, with the ids passed through partition.
		_stmtBuilder.delete("deleteSettingsForPersons").partition(personIds);
	}

	@Override
	public void deleteSettingForPerson(PersonId personId, String key) {
		// Removes only the one key of the one person; the person's other settings stay.
		_stmtBuilder.delete("deleteSettingForPerson").param("personId", personId,
				"key", key);
	}

	@Override
	public ImmutableList<DBHomeScreenEntry> getHomeScreenEntries(PersonId personId) {
		return _stmtBuilder.select("getHomeScreenEntries").param(personId).asList();
	}

	@Override
	public void deleteHomeScreenEntries(PersonId personId) {
		_stmtBuilder.delete("deleteHomeScreenEntries").param(personId);
	}

	@Override
	public void insertHomeScreenEntries(ImmutableList<DBHomeScreenEntry> homeScreenEntries) {
		// Copying to an ImmutableSet drops entries that are equal while keeping their order,
		// before the partitioned insert.
		_stmtBuilder.insertDbSpecific("insertHomeScreenEntries")
			.partition(ImmutableSet.copyOf(homeScreenEntries));
	}

	@Override
	public ImmutableList<DBHomeScreenEntry> getHomeScreenEntries(PersonId personId, TenantId tenantId) {
		return _stmtBuilder.select("getHomeScreenEntriesForTenant")
			.param("personId", personId, "tenantId", tenantId).asList();
	}

	@Override
	public ImmutableList<DBHomeScreenEntry> getHomeScreenEntries(Set<PersonId> personIds, TenantId tenantId) {
		// An empty set needs no query.
		if (personIds.isEmpty()) {
			return ImmutableList.of();
		}
		return _stmtBuilder.select("getHomeScreenEntriesOfPersonsForTenant")
			.param("personIds", ImmutableList.copyOf(personIds), "tenantId", tenantId).asList();
	}

	@Override
	public void deleteHomeScreenEntries(PersonId personId, TenantId tenantId) {
		_stmtBuilder.delete("deleteHomeScreenEntriesForTenant").param("personId", personId, "tenantId", tenantId);
	}

	@Override
	public void deleteHomeScreenEntries(TenantId tenantId) {
		_stmtBuilder.delete("deleteAllHomeScreenEntriesOfTenant").param("tenantId", tenantId);
	}

	@Override
	public void deleteHomeScreenEntries(AppId appId) {
		// The AppId and AdaAppId overloads both run the same statement with the app's getId()
		// value.
		_stmtBuilder.delete("deleteHomeScreenEntriesOfApp").param("appId", appId.getId());
	}

	@Override
	public void deleteHomeScreenEntries(AdaAppId appId) {
		_stmtBuilder.delete("deleteHomeScreenEntriesOfApp").param("appId", appId.getId());
	}

	@Override
	public void migrateHomeScreen(AdaAppId newAppId, String legacyAppId, TenantId tenantId) {
		// The new app id is passed through getId(), while the legacy id goes in as the given
		// string, limited to the tenant.
		_stmtBuilder.update("migrateHomeScreen")
			.param("newAppId", newAppId.getId(), "legacyAppId", legacyAppId, "tenantId", tenantId);
	}
}
