/*
 * Reads and writes entity version rows through iBatis and turns each DBEntityVersion row into an
 * EntityVersion before returning it. Most methods take a statement id from the Statement enum and
 * pass it, with a parameter object or map, to the static IbatisDAOUtil helpers on the shared
 * SqlMapClient. The last three methods instead name their statements as strings on an
 * IbatisStatementBuilder that is given the same EntityVersion namespace. Paged reads run a count
 * statement first and run the list statement only when the requested offset is below that count.
 * They return the total and the page together in a ListAndCount.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.IDS_TO_IBATIS_LIST;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.toIbatisList;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedDelete;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedInsert;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedPartitionDelete;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedPartitionQueryForImmutableList;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedPartitionQueryForImmutableSet;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForImmutableSet;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForList;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForObject;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedUpdate;
import static de.braretix.onx.container.business.model.EntityVersion.TO_ENTITY_VERSION;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableList.Builder;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.IEntityVersion;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.integration.persistence.EntityVersionDAO;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.db.DBEntityVersion;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * DAO for persisting and retrieving {@link EntityVersion} objects with iBatis.
 *
 */
@Service
public class IbatisEntityVersionDAO implements EntityVersionDAO {

	/**
	 * Keys for the parameter maps built below. Each must match the property name that the mapped
	 * statement reads from the map.
	 */
	private static final String STATUS = "status";
	private static final String ENTITY_ID = "entityId";
	private static final String ID = "id";

	/**
	 * Runs every statement named through the Statement enum. The three methods that use
	 * _ibatisBuilder do not call it directly.
	 */
	private final SqlMapClient _sqlMapClient;
	private final IbatisStatementBuilder _ibatisBuilder;

	/**
	 * Each constant holds a bare iBatis statement id, and getStatement adds the namespace in front
	 * of it.
	 */
	private enum Statement {
		SELECT_BY_IDS("selectByIds"),
		SELECT_DECLINED_FOR_PERSON_COUNT("selectDeclinedForPersonCount"),
		SELECT_DECLINED_FOR_PERSON("selectDeclinedForPerson"),
		SELECT_PERSONAL_DRAFTS_COUNT("selectDraftCountForAuthor"),
		SELECT_ENTITY_ID_OF_PERSONAL_DRAFTS("selectEntityIdOfDraftsByAuthor"),
		UPDATE_READ_DATE_BY_ENTITY_VERSION_ID("updateReadDateByEntityVersionId"),
		INSERT_ENTITY_VERSION("insertEntityVersion"),
		SELECT_VERSION_BY_STATUS("selectVersionByStatus"),
		COUNT_VERSION_BY_STATUS("countVersionByStatus"),
		UPDATE_BY_ID("updateById"),
		UDDATE_FOR_IMPORT_BY_ID("updateForImportById"),
		DELETE_VERSION_BY_ID("deleteVersionById"),
		DELETE_VERSIONS_BY_ID("deleteVersionsById"),
		SELECT_RELEASED_VERSIONS("selectReleasedVersions"),
		SELECT_PUBLISHED_VERSIONS_WITH_EXPIRATION_DATE("selectPublishedVersionsWithExpirationDate"),
		UPDATE_STATUS_FOR_ENTITY_VERSIONS_WITH_STATUS("updateStatusForEntityVersionsWithStatus"),
		UPDATE_STATUS("updateStatus"),
		UPDATE_STATUS_FOR_VERSIONS_WITH_STATUS("updateStatusForVersionsWithStatus"),
		SELECT_ALL_VERSION_IDS_FOR_ENTITY("selectAllVersionIdsForEntity"),
		/**
		 * The constant's name speaks of grouping by status, but the id it resolves to is
		 * selectNewestVersionsForEntity.
		 */
		SELECT_NEWEST_VERSIONS_GROUPED_BY_STATUS_FOR_ENTITY(
			"selectNewestVersionsForEntity"
		),
		SELECT_NEWEST_VERSIONS_FOR_ENTITY_TYPE("selectNewestVersionsForEntityType");

		private static final String NAMESPACE = "EntityVersion";

		private final String _id;

		private Statement(@Nonnull final String ibatisId) {
			_id = ibatisId;
		}

		@Nonnull
		public String getStatement() {
			// Prefixes the namespace, so SELECT_BY_IDS yields EntityVersion.selectByIds. The char
			// in the middle joins as text because the left operand is already a String.
			return NAMESPACE + '.' + _id;
		}
	}

	@Autowired
	@ParametersAreNonnullByDefault
	public IbatisEntityVersionDAO(
		@Qualifier ("sqlMapClient") final SqlMapClient sqlMapper,
		final StatementBuilderFactory statementBuilderFactory
	) {
		_sqlMapClient = sqlMapper;
		// The builder gets the same namespace string as Statement.NAMESPACE, so statements named
		// here and through the enum share one sql map namespace.
		_ibatisBuilder = statementBuilderFactory.ibatisStatementBuilder(
			"EntityVersion"
		);
	}

	@Override
	public ImmutableSet<EntityVersion> getVersionsByIds(final Set<? extends EntityVersionId> ids) {
		// Passes the whole id set, with the IDS_TO_IBATIS_LIST converter, to the partitioning
		// query helper instead of binding it as a single parameter.
		final ImmutableList<DBEntityVersion> result =
			wrappedPartitionQueryForImmutableList(
				_sqlMapClient,
				Statement.SELECT_BY_IDS.getStatement(),
				ids,
				IDS_TO_IBATIS_LIST
			);
		// Collecting into a set means rows that convert to equal EntityVersion objects appear only
		// once in the result.
		return FluentIterable
			.from(result)
			.transform(TO_ENTITY_VERSION)
			.toSet();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getDraftCountForAuthor(final PersonId personId) {
		// The concrete Number type depends on the statement's result mapping, and Numbers.intValue
		// reduces it to an int.
		Number count = wrappedQueryForObject(
			_sqlMapClient,
			Statement.SELECT_PERSONAL_DRAFTS_COUNT.getStatement(),
			personId
		);
		return Numbers.intValue(count);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ListAndCount<EntityId> getEntityDraftsForAuthor(
		final int offset,
		final int limit,
		final PersonId personId
	) {
		// The count is taken first so the list query can be skipped when the page starts at or
		// past the end. For example, with 25 drafts an offset of 30 skips the query and returns an
		// empty list with maxCount 25. An offset of 20 with limit 10 queries from row 20 for at
		// most 10 ids.
		final int count = getDraftCountForAuthor(personId);
		final ListAndCount<EntityId> result = new ListAndCount<>(limit);
		result.setMaxCount(count);
		if ((count > 0) && (count > offset)) {
			@SuppressWarnings ("unchecked")
			List<EntityId> dbList = wrappedQueryForList(
				_sqlMapClient,
				Statement.SELECT_ENTITY_ID_OF_PERSONAL_DRAFTS.getStatement(),
				personId,
				offset,
				limit
			);
			result.addAll(dbList);
		}
		return result;
	}

	/**
	 * Returns a {@link ListAndCount} object with a list of {@link EntityVersion} objects.
	 *
	 * @param offset offset of the first EntityVersion to return
	 * @param limit maximum number of EntityVersion objects to return
	 * @param statementForCount count statement
	 * @param statement data retrieval statement
	 * @param personId ID of the person
	 * @return {@link ListAndCount} object with a List of {@link EntityVersion} objects
	 */
	@Nonnull
	private ListAndCount<EntityVersion> getEntityVersionListForStatementByPerson(
		final int offset,
		final int limit,
		@Nonnull
		final Statement statementForCount,
		@Nonnull
		final Statement statement,
		@Nonnull
		final PersonId personId
	) {
		// The guard below checks only count > offset, unlike the draft query, which also requires
		// count > 0. So with a count of 0, a negative offset still runs the list query.
		final int count = Numbers.intValue(
			wrappedQueryForObject(
				_sqlMapClient,
				statementForCount.getStatement(),
				personId
			)
		);
		if (count > offset) {
			final List<EntityVersion> list = new ArrayList<>();
			@SuppressWarnings ("unchecked")
			final
			List<DBEntityVersion> dbList = wrappedQueryForList(
				_sqlMapClient,
				statement.getStatement(),
				personId,
				offset,
				limit
			);
			// Each row is wrapped with the EntityVersion constructor, and the resulting mutable
			// list goes into the ListAndCount together with the total.
			for (final DBEntityVersion dbVersion: dbList) {
				list.add(new EntityVersion(dbVersion));
			}
			return new ListAndCount<>(
				count,
				list
			);
		}
		// When the offset is at or past the total, the total is still reported, paired with an
		// empty immutable list.
		return new ListAndCount<>(count, ImmutableList.of());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ListAndCount<EntityVersion> getDeclinedForPerson(
		final int offset,
		final int limit,
		final PersonId personId
	) {
		return getEntityVersionListForStatementByPerson(
			offset,
			limit,
			Statement.SELECT_DECLINED_FOR_PERSON_COUNT,
			Statement.SELECT_DECLINED_FOR_PERSON,
			personId
		);
	}

	/**
	 * Updates a read date of an {@link IEntityVersion} with a given ID.
	 *
	 * @param id ID of the {@link IEntityVersion}
	 * @param readDate date to be set
	 */
	@Override
	public void updateReadDateByEntityVersionId(
		final EntityVersionId id,
		final DateWithoutTimezone readDate
	) {
		// The update statement reads the keys entityVersionId and readDate. ImmutableMap.of
		// rejects null values, so a null id or date throws here before any SQL runs.
		final Map<String, Object> params = ImmutableMap.of("entityVersionId", id, "readDate", readDate);
		wrappedUpdate(
			_sqlMapClient,
			Statement.UPDATE_READ_DATE_BY_ENTITY_VERSION_ID.getStatement(),
			params
		);
	}

	/**
	 * Persists a new entity version and returns its ID.
	 */
	@Override
	public EntityVersionId create(final IEntityVersion version) {
		// The cast requires the insert to return its generated key as an EntityVersionId. Any
		// other non-null type throws ClassCastException.
		return (EntityVersionId) wrappedInsert(
			_sqlMapClient,
			Statement.INSERT_ENTITY_VERSION.getStatement(),
			version
		);
	}

	@Override
	public void update(final DBEntityVersion version) {
		wrappedUpdate(_sqlMapClient, Statement.UPDATE_BY_ID.getStatement(), version);
	}

	@Override
	public void updateForImport(final DBEntityVersion version) {
		// Updates the same row as update, but through the separate updateForImportById statement.
		wrappedUpdate(_sqlMapClient, Statement.UDDATE_FOR_IMPORT_BY_ID.getStatement(), version);
	}

	@SuppressWarnings ("unchecked")
	@Override
	public ImmutableList<EntityVersion> getVersionsForEntity(
		final EntityId entityId,
		final Iterable<EntityStatus> status,
		final int offset,
		final int limit
	) {
		// toIbatisList converts the status iterable into the list value passed under STATUS.
		// Offset and limit go to the list helper separately, not inside the map.
		final Map<String, Object> params = ImmutableMap.of(
			ENTITY_ID, entityId,
			STATUS, toIbatisList(status)
		);

		@SuppressWarnings ("unchecked")
		final
		List<DBEntityVersion> versions = wrappedQueryForList(
			_sqlMapClient,
			Statement.SELECT_VERSION_BY_STATUS.getStatement(),
			params,
			offset,
			limit
		);

		// The helper keeps the query's row order.
		return transformToImmutableEntityVersionList(versions);
	}

	/**
	 * Copies the rows into an immutable list in their original order, wrapping each one with the
	 * EntityVersion constructor. An empty input gives an empty list.
	 */
	@Nonnull
	private ImmutableList<EntityVersion> transformToImmutableEntityVersionList(@Nonnull final List<DBEntityVersion> versions) {
		final Builder<EntityVersion> builder = ImmutableList.builder();
		for (DBEntityVersion version : versions) {
			builder.add(new EntityVersion(version));
		}
		return builder.build();
	}

	@Override
	public int countVersionsForEntity(final EntityId entityId, final Iterable<EntityStatus> status) {
		final Map<String, Object> params = ImmutableMap.of(
			ENTITY_ID, entityId,
			STATUS, toIbatisList(status)
		);

		final Integer count = wrappedQueryForObject(
			_sqlMapClient,
			Statement.COUNT_VERSION_BY_STATUS.getStatement(),
			params
		);

		// A null count is reported as 0, which avoids the NullPointerException that auto-unboxing
		// would throw.
		return count != null ? count : 0;
	}

	@Override
	public void deleteVersion(final EntityVersionId id) {
		wrappedDelete(_sqlMapClient, Statement.DELETE_VERSION_BY_ID.getStatement(), id);
	}

	@Override
	public void deleteVersionsById(final Set<EntityVersionId> versionIds) {
		// Deletes by id set through the same partitioning pattern and IDS_TO_IBATIS_LIST converter
		// as getVersionsByIds.
		wrappedPartitionDelete(
			_sqlMapClient,
			Statement.DELETE_VERSIONS_BY_ID.getStatement(),
			versionIds,
			IDS_TO_IBATIS_LIST
		);
	}

	@SuppressWarnings ("unchecked")
	@Override
	public ImmutableList<EntityVersion> getReleasedVersions(final Date latestPublishingDate) {
		List<DBEntityVersion> versions = wrappedQueryForList(
			_sqlMapClient,
			Statement.SELECT_RELEASED_VERSIONS.getStatement(),
			latestPublishingDate
		);

		return transformToImmutableEntityVersionList(versions);
	}

	@SuppressWarnings ("unchecked")
	@Override
	public ImmutableList<EntityVersion> getPublishedVersionsWithExpirationDate(final Date latestExpirationDate) {
		// The map carries only toDate. getPublishedVersionsWithExpirationDateBetween reuses the
		// same statement and adds fromDate, so the statement must cope with that key being absent.
		List<DBEntityVersion> versions = wrappedQueryForList(
			_sqlMapClient,
			Statement.SELECT_PUBLISHED_VERSIONS_WITH_EXPIRATION_DATE.getStatement(),
			ImmutableMap.of("toDate", latestExpirationDate)
		);

		return transformToImmutableEntityVersionList(versions);
	}

	@SuppressWarnings ("unchecked")
	@Override
	public ImmutableList<EntityVersion> getPublishedVersionsWithExpirationDateBetween(
		final Date from,
		final Date to
	) {
		// Both dates go into ImmutableMap.of, which rejects nulls, so this variant needs both
		// bounds.
		List<DBEntityVersion> versions = wrappedQueryForList(
			_sqlMapClient,
			Statement.SELECT_PUBLISHED_VERSIONS_WITH_EXPIRATION_DATE.getStatement(),
			ImmutableMap.of("toDate", to, "fromDate", from)
		);

		return transformToImmutableEntityVersionList(versions);
	}

	@Override
	public void updateStatusForEntityVersions(
		final EntityId entityId,
		final Iterable<EntityStatus> oldStatus,
		final EntityStatus newStatus
	) {
		// The update is limited to one entity. The old statuses are sent as a list, and the new
		// status as a single value.
		wrappedUpdate(
			_sqlMapClient,
			Statement.UPDATE_STATUS_FOR_ENTITY_VERSIONS_WITH_STATUS.getStatement(),
			ImmutableMap.of(
				ENTITY_ID, entityId,
				"oldStatus", toIbatisList(oldStatus),
				"newStatus", newStatus
			)
		);
	}

	@Override
	public void updateStatus(final EntityVersionId versionId, final EntityStatus targetStatus) {
		// Addresses one version through the key id, together with the status it should receive.
		wrappedUpdate(
			_sqlMapClient,
			Statement.UPDATE_STATUS.getStatement(),
			ImmutableMap.of(
				"id", versionId,
				"targetStatus", targetStatus
			)
		);
	}

	@Override
	public ImmutableSet<EntityVersionId> getAllVersionsForEntity(final EntityId entityId) {
		// Returns version ids, not EntityVersion objects, so no conversion step follows.
		return wrappedQueryForImmutableSet(
			_sqlMapClient,
			Statement.SELECT_ALL_VERSION_IDS_FOR_ENTITY.getStatement(),
			entityId
		);
	}

	@Override
	public ImmutableSet<EntityVersion> getNewestVersionsForEntity(final Set<? extends EntityId> entityIds) {
		// The entity ids are partitioned like the ids in getVersionsByIds. The rows are collected
		// into an ImmutableSet before being converted.
		ImmutableSet<DBEntityVersion> dbVersions = wrappedPartitionQueryForImmutableSet(
			_sqlMapClient,
			Statement.SELECT_NEWEST_VERSIONS_GROUPED_BY_STATUS_FOR_ENTITY.getStatement(),
			entityIds,
			IDS_TO_IBATIS_LIST
		);
		return FluentIterable
			.from(dbVersions)
			.transform(TO_ENTITY_VERSION)
			.toSet();
	}

	@Override
	public void updateStatusOfVersionsWithStatus(
		final Set<EntityStatusId> currentStatus,
		final EntityStatus targetStatus
	) {
		// nothing to update without a current status
		if (currentStatus.isEmpty()) {
			return;
		}
		wrappedUpdate(
			_sqlMapClient,
			Statement.UPDATE_STATUS_FOR_VERSIONS_WITH_STATUS.getStatement(),
			ImmutableMap.of(
				"currentStatus", toIbatisList(currentStatus),
				"targetStatus", targetStatus)
		);
	}

	@Override
	public ImmutableSet<EntityVersion> getNewestVersionsForEntityType(final EntityType type) {
		// Unlike the per-entity lookup above, this query takes a single type value and is not
		// partitioned.
		ImmutableSet<DBEntityVersion> dbVersions = wrappedQueryForImmutableSet(
			_sqlMapClient,
			Statement.SELECT_NEWEST_VERSIONS_FOR_ENTITY_TYPE.getStatement(),
			type
		);
		return FluentIterable
			.from(dbVersions)
			.transform(TO_ENTITY_VERSION)
			.toSet();
	}

	@Override
	public EntityVersionId getLatestVersionByType(
		final EntityId entityId,
		final EntityVersionType versionType
	) {
		// param pairs entityId and type as key and value, and singleObject takes the one result as
		// the version id.
		return _ibatisBuilder
			.select("selectLatestVersionByType")
			.param(ENTITY_ID, entityId, "type", versionType)
			.singleObject();
	}

	@Override
	public EntityVersion getLastNonDraftVersionBefore(final EntityVersionId versionId) {
		// The builder's single result is converted with TO_ENTITY_VERSION here, whereas the other
		// two builder methods return the id unchanged.
		return TO_ENTITY_VERSION.apply(
			_ibatisBuilder
				.select("selectLastNonDraftVersionBefore")
				.param(versionId)
				.singleObject()
		);
	}

	@Override
	public EntityVersionId getFirstVersionForEntity(final EntityId entityId) {
		// Passes the entity id as the sole, unnamed parameter.
		return _ibatisBuilder
			.select("selectFirstVersionForEntity")
			.param(entityId)
			.singleObject();
	}
}
