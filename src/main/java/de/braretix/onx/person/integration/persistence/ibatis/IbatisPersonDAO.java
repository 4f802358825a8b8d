/*
 * Reads and writes person rows, role assignments, profile components, account settings and
 * email-notification settings through iBATIS SQL maps. The database is reached in two ways. One is
 * the static IbatisDAOUtil helpers, called with the shared SqlMapClient and statement ids prefixed
 * by NAMESPACE. The other is the IbatisStatementBuilder bound to "Person", which takes bare
 * statement names. Role writes run inside TransactionHelper plus a batch, so a delete and its
 * following inserts go out together. Lookups by a set of ids go through partition or the wrapped
 * partition queries, and the two save methods try an update before falling back to an insert.
 */
package de.braretix.onx.person.integration.persistence.ibatis;

import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.IDS_TO_IBATIS_LIST;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.toIbatisList;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedDelete;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedInsert;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedPartitionQueryForImmutableList;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedPartitionQueryForImmutableSet;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForImmutableList;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForList;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForObject;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedUpdate;
import static de.braretix.onx.common.shared.util.Numbers.intValue;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.PersonUid;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.DBProfileComponent;
import de.braretix.onx.util.server.SecureRandomUtil;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

/**
 * Integration of {@link PersonDAO} using Ibatis.
 */
@ParametersAreNonnullByDefault
@Repository
public class IbatisPersonDAO implements PersonDAO, PersonDataDeleteDAO {

	/**
	 * Logs only the failure in synchronizePersonRoles, before it is rethrown as a DAOException.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(IbatisPersonDAO.class);

	/**
	 * Ends in a dot, so "Person." + name gives the full statement id used by the direct
	 * SqlMapClient calls.
	 */
	private static final String NAMESPACE = "Person.";

	/**
	 * Shared by the wrapped helper calls and used directly in synchronizePersonRoles, which starts
	 * and executes its own batch on it.
	 */
	private final SqlMapClient _sqlMapper;

	/**
	 * Wraps every multi-statement role write (setPersonRoles, addPersonRoles,
	 * synchronizePersonRoles) in one transaction.
	 */
	private final TransactionHelper _transactionHelper;

	/**
	 * Statement names handed to this builder carry no NAMESPACE prefix; the builder adds its own.
	 */
	private final IbatisStatementBuilder _ibatisStatementBuilder;

	@Autowired
	@ParametersAreNonnullByDefault
	public IbatisPersonDAO(
		@Qualifier("sqlMapClient") final SqlMapClient sqlMapper,
		final TransactionHelper transactionHelper,
		final StatementBuilderFactory statementBuilderFactory) {
		// The SqlMapClient comes from the bean qualified as "sqlMapClient".
		_sqlMapper = sqlMapper;
		_transactionHelper = transactionHelper;
		// The builder is created for "Person", the same name NAMESPACE prefixes on the direct
		// SqlMapClient calls.
		_ibatisStatementBuilder = statementBuilderFactory.ibatisStatementBuilder("Person");
	}

	@Override
	public void updatePersonActivated(final PersonId personId, final boolean activated) {
		wrappedUpdate(_sqlMapper,
			NAMESPACE + "updatePersonActivated",
			ImmutableMap.of("id", personId,
				"activated", activated));
	}

	@Override
	public void updatePersonBlocked(final PersonId personId, final boolean blocked) {
		wrappedUpdate(_sqlMapper,
			NAMESPACE + "updatePersonBlocked",
			ImmutableMap.of("id", personId,
				"blocked", blocked));
	}

	@Override
	public PersonId insertPerson(final DBPerson person, final DateTime createDate) {
		// Mutates the passed person: create and modify date start out equal.
		person.setCreateDate(createDate.toDate());
		person.setModifyDate(createDate.toDate());
		// A new random hex value on every insert; getPersonIdByHash looks persons up by it.
		person.setHashedId(SecureRandomUtil.randomHex());

		// The PersonId comes back from the builder's get() on insertNewUser. The passed person has
		// already been changed by the setters above, and those changes stay on the object even if
		// the insert throws.
		return _ibatisStatementBuilder.<PersonId>insert("insertNewUser").param(person).get();
	}

	@Override
	public ImmutableMap<PersonId, DBPerson> getPersonsByIds(final Set<? extends PersonId> personIds) {
		// Keyed by each returned row's getId, so a requested id with no row simply has no entry.
		return _ibatisStatementBuilder.select("getPersonsByIds").partition(personIds)
									  .asMap(DBPerson::getId);
	}

	@Override
	public ImmutableSetMultimap<PersonId, PersonRole> getPersonRoles(final Set<? extends PersonId> personIds) {
		// Built from the "personId" and "role" columns; a person holding several roles gives
		// several entries under one key.
		return _ibatisStatementBuilder.select("getPersonRoles").partition(personIds)
									  .asSetMultimap("personId", "role");
	}

	@Override
	public void deletePerson(final PersonId personId) throws ServiceException {
		wrappedDelete(_sqlMapper, NAMESPACE + "deletePerson", personId);
	}

	@Override
	public List<DBProfileComponent> getProfileComponents(final Set<? extends PersonId> personIds) {
		// Same partitioned pattern as getEmailNotificationSettingsByPersonIds, with
		// IDS_TO_IBATIS_LIST handing the ids to the statement.
		return wrappedPartitionQueryForImmutableList(_sqlMapper, NAMESPACE + "getProfileComponents",
			personIds, IDS_TO_IBATIS_LIST);
	}

	@Override
	public void saveProfileComponent(final DBProfileComponent component) throws ServiceException {
		// Upsert: update first, insert only if no row matched.
		final int affectedRow = wrappedUpdate(_sqlMapper, NAMESPACE + "updateProfileComponent", component);
		// Thrown after the update has already run, so whether those rows stay changed depends on
		// the surrounding transaction.
		if (affectedRow > 1) {
			throw new IllegalStateException("saveProfileComponent has update more than one row");
		}
		if (affectedRow == 0) {
			wrappedInsert(_sqlMapper, NAMESPACE + "insertProfileComponent", component);
		}
	}

	@Override
	public void updatePerson(final DBPerson person, @Nullable final DateTime newModifyDate) {
		// With null the person keeps whatever modify date it already carries.
		if (newModifyDate != null) {
			person.setModifyDate(newModifyDate.toDate());
		}
		wrappedUpdate(_sqlMapper, NAMESPACE + "updatePerson", person);
	}

	@Override
	public void markAsDeleted(PersonId personId) {
		// Runs an update, not a delete, so the person row stays; deletePerson is the one that runs
		// a delete statement.
		wrappedUpdate(_sqlMapper, NAMESPACE + "markAsDeleted", personId);
	}

	@Override
	public PersonId getPersonIdByHash(final String hash) {
		// The hash is the hashedId value that insertPerson assigns.
		return (PersonId)wrappedQueryForObject(_sqlMapper, NAMESPACE + "getPersonIdByHash", hash);
	}

	@Override
	public List<PersonId> getPersonIdsByRole(List<String> roleNames) {
		// An empty role list returns a new mutable list without a database call.
		if (CollectionUtil.isEmpty(roleNames)) {
			return Lists.newArrayList();
		}
		// The role names are handed over through toIbatisList.
		return wrappedQueryForList(_sqlMapper, NAMESPACE + "getPersonIdsByRole", toIbatisList(roleNames));
	}


	@Override
	public DBAccountSettings getAccountSettingsByPersonId(PersonId personId) {
		return (DBAccountSettings)wrappedQueryForObject(_sqlMapper,
			NAMESPACE + "getAccountSettingsByPersonId",
			personId);
	}

	@Override
	public void updateLastLoginDate(final PersonId userId, final Date date) throws ServiceException {
		// The keys "time" and "uid" must match the parameter names of the updateLastLoginDate
		// statement.
		final Map<String, Object> params = Maps.newHashMap();
		params.put("time", date);
		params.put("uid", userId);
		wrappedUpdate(_sqlMapper, NAMESPACE + "updateLastLoginDate", params);
	}

	@Override
	public void updatePassword(final PersonId uid, final String hashedPassword) throws ServiceException {
		// Sets the new hash unconditionally under the keys "uid" and "newpw"; the overload below
		// also passes the old hash.
		wrappedUpdate(_sqlMapper, NAMESPACE + "updatePassword", ImmutableMap.of(
			"uid", uid,
			"newpw", hashedPassword));
	}

	@Override
	public void updatePassword(final PersonId id, final String oldHashedPassword, final String hashedPassword) {
		// The old hash goes to the statement as oldPassword. Nothing about matched rows is
		// returned, so the caller cannot tell from here whether the update applied.
		_ibatisStatementBuilder.update("updatePasswordIfOldIsPresent")
							   .param("personId", id,
							   		"oldPassword", oldHashedPassword,
									"newPassword", hashedPassword);
	}

	@Override
	public PersonId getPersonIdByEmailOrNewmail(String email) {
		return (PersonId)wrappedQueryForObject(_sqlMapper, NAMESPACE + "getPersonIdByEmailOrNewmail", email);
	}

	@Override
	public void updateAccountSettings(DBAccountSettings settings) throws ServiceException {
		// @formatter:off
		final Map<String, Object> params = Maps.newHashMap();
		// Seven getters are copied into a HashMap, which accepts null values such as an absent new
		// password, where ImmutableMap would throw.
		params.put("firstName", settings.getFirstName());
		params.put("lastName", settings.getLastName());
		params.put("newmail", settings.getNewmail());
		params.put("title", settings.getTitle());
		params.put("personId", settings.getPersonId());
		params.put("newPassword", settings.getNewPassword());
		params.put("additionalTitle", settings.getAdditionalTitle());
		wrappedUpdate(_sqlMapper, NAMESPACE + "updateAccountSettings", params);
		// @formatter:on
	}

	@Override
	public void setPersonRoles(PersonId personId, Set<PersonRole> roles) {
		// Replaces all roles of the person: the old ones are deleted and the given ones inserted
		// in one batch inside one transaction. An empty set therefore leaves the person with no
		// roles.
		_transactionHelper.doInTransactionWithoutResult(status ->
			_ibatisStatementBuilder.batch(sqlMapClient -> {
				// The delete has to come first; run after the inserts, it would remove the roles
				// just added.
				_ibatisStatementBuilder.delete("deleteRoleNames").param(personId);

				insertRoles(personId, roles);
			}));
	}

	/**
	 * One insert per role; callers run it inside a batch.
	 */
	private void insertRoles(PersonId personId, Set<PersonRole> roles) {
		// One insertRoleName statement per role, each carrying the person id and the role.
		for (PersonRole role : roles) {
			_ibatisStatementBuilder.insert("insertRoleName")
								   .param("personId", personId,
										   "roleName", role);
		}
	}

	@Override
	public void addPersonRoles(final PersonId personId, final Set<PersonRole> personRoles) {
		// An empty set returns before any transaction is opened.
		if (!personRoles.isEmpty()) {
			_transactionHelper.doInTransactionWithoutResult(status ->
				_ibatisStatementBuilder.batch(sqlMapClient -> insertRoles(personId, personRoles)));
		}
	}

	@Override
	public List<PersonId> getAllPersonIds(boolean onlyActive, int offset, int limit) {
		// Paging is left to the statement through offset and limit, with onlyActive passed along
		// as a flag.
		return wrappedQueryForList(_sqlMapper, NAMESPACE + "getAllPersonIds", ImmutableMap.of("offset", offset,
																							  "limit", limit,
																							  "onlyActive", onlyActive));
	}

	@Override
	public ImmutableMap<PersonId, DBEmailNotificationSettings> getEmailNotificationSettingsByPersonIds(
		final Collection<PersonId> personIds) {
		// Copying to a set drops duplicate ids before the partitioned query.
		final ImmutableSet<DBEmailNotificationSettings> result = wrappedPartitionQueryForImmutableSet(_sqlMapper,
			NAMESPACE + "getEmailNotificationSettingsByPersonIds", ImmutableSet.copyOf(personIds),
			IDS_TO_IBATIS_LIST);
		// Keyed by person id; uniqueIndex throws IllegalArgumentException if two rows carry the
		// same person id.
		return Maps.uniqueIndex(result, DBEmailNotificationSettings.GET_PERSON_ID);
	}

	@Override
	public void saveEmailNotificationSettings(final DBEmailNotificationSettings settings) {
		// Upsert: an update matching no row falls back to an insert. More than one updated row is
		// not checked here, unlike saveProfileComponent.
		final int updates = wrappedUpdate(_sqlMapper, NAMESPACE + "updateEmailNotificationSettings", settings);
		if (updates == 0) {
			wrappedInsert(_sqlMapper, NAMESPACE + "insertEmailNotificationSettings", settings);
		}
	}

	@Override
	public void updateImage(final PersonId uid, final String filename) {
		final Map<String, Object> params = Maps.newHashMap();
		// The keys "uid" and "filename" are the statement's parameter names.
		params.put("uid", uid);
		params.put("filename", filename);
		wrappedUpdate(_sqlMapper, NAMESPACE + "updateImage", params);
	}

	@Override
	public ImmutableList<PersonId> getUpcomingBirthdays(final int interval, final DateTime currentTime) {
		// A negative interval returns an empty list without querying.
		if (interval < 0) {
			return ImmutableList.of();
		}
		// The current time is passed as a java.util.Date under the lower-case key "currenttime".
		return wrappedQueryForImmutableList(_sqlMapper, NAMESPACE + "getUpcomingBirthdays",
			ImmutableMap.of("interval", interval, "currenttime", currentTime.toDate()));
	}

	@Override
	public void deleteProfileComponents(final PersonId personId) {
		// Removes the profile components that saveProfileComponent writes, by person id.
		wrappedDelete(_sqlMapper, NAMESPACE + "deleteProfileComponent", personId);
	}

	@Override
	public void updatePersonModifyDate(final PersonId id, final Date newModifyDate) {
		wrappedUpdate(_sqlMapper,
			NAMESPACE + "updatePersonModifyDate",
			ImmutableMap.of("id", id,
							"modifyDate", newModifyDate));
	}

	@Override
	public int getActiveUserCount() {
		Integer result = (Integer)wrappedQueryForObject(_sqlMapper,
			NAMESPACE + "getActiveUserCount");
		// Numbers.intValue turns the boxed count from the query into the returned int.
		return intValue(result);
	}

	@Override
	public int getTotalUserCount() {
		Integer result = (Integer)wrappedQueryForObject(_sqlMapper,
			NAMESPACE + "getTotalUserCount");
		return intValue(result);
	}

	@Override
	public void synchronizePersonRoles(final Set<PersonRole> allPersonRoles) {
		// The set copy removes duplicates; the list form is what the delete and insert statements
		// take.
		final ImmutableList<PersonRole> ibatisRoles = ImmutableSet.copyOf(allPersonRoles).asList();
		// Checked before the transaction starts, so nothing is deleted when no roles are given.
		if (ibatisRoles.isEmpty()) {
			throw new DAOException("No person roles defined!");
		}

		// Unlike the other role writes, this uses the SqlMapClient batch directly instead of the
		// builder's batch.
		_transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {

			@Override
			protected void doInTransactionWithoutResult(final TransactionStatus status) {
				try {
					// The delete and the insert each receive the whole deduplicated role list as
					// their parameter.
					_sqlMapper.startBatch();
					// delete all obsolete roles
					_sqlMapper.delete(NAMESPACE + "synchronizePersonRolesDelete", ibatisRoles);
					// insert new roles
					_sqlMapper.insert(NAMESPACE + "synchronizePersonRolesInsert", ibatisRoles);

					// Both statements are sent here, so an SQLException from either one lands in
					// the catch below.
					_sqlMapper.executeBatch();
				} catch (final SQLException e) {
					LOG.error("Unable to sync configuration with database, you have to clean up database before changing the configuration!", e);
					// DAOException is unchecked here, since the callback declares no checked
					// exceptions.
					throw new DAOException("You can not delete a role which is still in use.");
				}
			}
		});
	}

	@Override
	public int forAllPersons(final Consumer<DBPerson> rowHandler) {
		// Every row of getAllPersons is handed to rowHandler; the returned int is the value from
		// executeWithConsumer.
		return _ibatisStatementBuilder.select("getAllPersons").noParam().executeWithConsumer(rowHandler);
	}

	@Override
	public int forAllPersonsChunked(final int chunkSize, final Consumer<ImmutableList<DBPerson>> consumer) {
		// Same getAllPersons statement as forAllPersons, but the consumer receives ImmutableList
		// chunks sized by chunkSize.
		return _ibatisStatementBuilder.select("getAllPersons").noParam().consumeChunkedList(chunkSize, consumer);
	}

	@Override
	public int forAllPersonRoles(final BiConsumer<PersonId, PersonRole> rowHandler) {
		// Each row's "personId" and "role" columns are handed to rowHandler as one pair.
		return _ibatisStatementBuilder.select("getAllPersonRoles").noParam()
									  .executeWithBiConsumer("personId", "role", rowHandler);
	}

	@Override
	public boolean getPersonWithMd5Password(final BiConsumer<PersonId, String> personWithMd5PasswordConsumer) {
		// The consumer runs for every row before the count is checked, so with two or more rows it
		// has already seen them when the exception is thrown.
		final int count = _ibatisStatementBuilder.selectDbSpecific("getPersonWithMd5Password").noParam()
												 .executeWithBiConsumer("personId", "password", personWithMd5PasswordConsumer);
		// 0 rows gives false, 1 gives true, anything more is an error.
		switch (count) {
			case 0:
				return false;
			case 1:
				return true;
			default:
				throw new IllegalStateException("expected zero or one result, but got " + count);
		}
	}

	@Override
	public ImmutableMap<String, PersonId> getPersonIdsByEmails(final Set<String> emails) {
		// Lookup uses lower-cased addresses, so a match does not depend on case.
		final ImmutableMap<String, PersonId> dbResult = _ibatisStatementBuilder.select("getPersonIdsByEmails")
																				.partition(
																					FluentIterable.from(emails).transform(emailAddress -> emailAddress.toLowerCase())
																								  .toSet()).asMap("email", "personId");

		// Results are mapped back to the caller's own spelling: the lookup uses the lower-cased
		// key, and a hit is put under the original string. Two inputs that differ only in case
		// both appear with the same id, and inputs without a match are left out.
		final ImmutableMap.Builder<String, PersonId> builder = new ImmutableMap.Builder<>();
		for (final String email : emails) {
			final PersonId personId = dbResult.get(email.toLowerCase());
			if (personId != null) {
				builder.put(email, personId);
			}
		}

		return builder.build();
	}

	@Override
	public DBPerson getPersonByUid(final PersonUid uid) {
		// Returns the single DBPerson that the statement yields for the uid parameter.
		return _ibatisStatementBuilder.select("getPersonByUid").param("uid", uid).asObject();
	}

	@Override
	public ImmutableMap<PersonUid, DBPerson> getPersonsByUids(final Set<PersonUid> uids) {
		// Keyed by DBPerson::getUid, so uids without a row have no entry.
		return _ibatisStatementBuilder.select("getPersonsByUids").partition(uids)
									  .asMap(DBPerson::getUid);
	}

	@Override
	public PersonId getPersonIdByEmailAndTenant(final String email, @Nullable final TenantId tenantId) {
		// Goes through emailAndTenant so a null tenant can reach the statement.
		return _ibatisStatementBuilder.select("getPersonIdByEmailAndTenant")
									  .param(emailAndTenant(email, tenantId)).asObject();
	}

	@Override
	public PersonId getPersonIdByEmailOrNewmailAndTenant(final String email, @Nullable final TenantId tenantId) {
		// Takes the same email-and-tenant parameters as getPersonIdByEmailAndTenant, under a
		// different statement.
		return _ibatisStatementBuilder.select("getPersonIdByEmailOrNewmailAndTenant")
									  .param(emailAndTenant(email, tenantId)).asObject();
	}

	/**
	 * A HashMap, because the tenant may be null and ImmutableMap rejects null values.
	 */
	private static Map<String, Object> emailAndTenant(final String email, @Nullable final TenantId tenantId) {
		final Map<String, Object> params = new HashMap<>();
		params.put("email", email);
		params.put("tenantId", tenantId);
		return params;
	}

	@Override
	public ImmutableSet<PersonId> getPersonIdsForTenant(final TenantId tenantId) {
		return _ibatisStatementBuilder.select("getPersonIdsForTenant").param("tenantId", tenantId).asSet();
	}

	@Override
	public ImmutableSet<PersonId> getDeactivatedPersonIds(@Nullable final Date notModifiedSince) {
		// A HashMap, because notModifiedSince may be null and ImmutableMap.of rejects null values.
		final Map<String, Object> params = new HashMap<>();
		params.put("notModifiedSince", notModifiedSince);
		return _ibatisStatementBuilder.select("getDeactivatedPersonIds").param(params).asSet();
	}

	@Override
	public ImmutableSet<PersonId> getDeactivatedPersonIdsWithoutTenant() {
		return _ibatisStatementBuilder.select("getDeactivatedPersonIdsWithoutTenant").noParam().asSet();
	}

	@Override
	public ImmutableMap<PersonId, String> getImagesOfDeletedPersons() {
		// Builds the result from the "personId" and "image" columns.
		return _ibatisStatementBuilder.select("getImagesOfDeletedPersons").noParam().asMap("personId", "image");
	}
}
