/*
 * Keeps the links between entity versions and drive change ids, running every read and write
 * through one IbatisStatementBuilder bound to the EntityVersionDriveChange namespace. Writes pass
 * named parameters. Reads turn result rows into Guava maps or multimaps, using the given column
 * names as key and value. Most methods that take a set hand it to partition rather than to a
 * single param. forAllDriveChanges passes every drive change id to a consumer as ImmutableSet
 * chunks sized by chunkSize.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.integration.persistence.EntityVersionDriveChangeDAO;
import de.braretix.onx.container.shared.model.DriveChangeId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityVersionId;

import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
@ParametersAreNonnullByDefault
public class IbatisEntityVersionDriveChangeDAO implements EntityVersionDriveChangeDAO {

	private final IbatisStatementBuilder _statementBuilder;

	@Autowired
	public IbatisEntityVersionDriveChangeDAO(final StatementBuilderFactory statementBuilderFactory) {
		// Every statement name used below resolves within this one namespace.
		_statementBuilder = statementBuilderFactory.ibatisStatementBuilder("EntityVersionDriveChange");
	}

	@Override
	public void setDriveChangeForVersion(
		final EntityVersionId entityVersionId,
		final DriveChangeId driveChangeId
	) {
		_statementBuilder
			.insert("setDriveChangeForVersion")
			.param(
				"entityVersionId", entityVersionId,
				"driveChangeId", driveChangeId
			);
	}

	@Override
	public ImmutableSetMultimap<EntityId, DriveChangeId> getDriveChangesForEntity(final Set<EntityId> entityIds) {
		// An empty id set returns an empty multimap without touching the database. This method
		// passes the set as one list parameter instead of partitioning it.
		return entityIds.isEmpty()
			? ImmutableSetMultimap.of()
			: _statementBuilder
				.select("getDriveChangesForEntity")
				.param(IbatisDAOUtil.toIbatisList(entityIds))
				.asSetMultimap("entityId", "driveChangeId");
	}

	@Override
	public void updateDriveChangeForAllEntityVersions(
		final EntityId entityId,
		final DriveChangeId driveChangeId
	) {
		_statementBuilder
			.update("updateDriveChangeVersionForEntity")
			.param(
				"entityId", entityId,
				"driveChangeId", driveChangeId
			);
	}

	@Override
	public ImmutableSetMultimap<DriveChangeId, EntityVersionId> getEntityVersionsForDriveChanges(final Set<DriveChangeId> changes) {
		// Each row adds one driveChangeId to entityVersionId pair. The SetMultimap keeps each
		// distinct pair only once and lets one change map to many versions.
		return _statementBuilder
			.select("getEntityVersionsForDriveChanges")
			.partition(changes)
			.asSetMultimap("driveChangeId", "entityVersionId");
	}

	@Override
	public ImmutableMap<EntityVersionId, DriveChangeId> getDriveChangesForEntityVersions(
		final Set<EntityVersionId> entityVersions
	) {
		// The result is keyed on entityVersionId, so each version carries one drive change in the
		// returned map.
		return _statementBuilder
			.select("getDriveChangesForEntityVersions")
			.partition(entityVersions)
			.asMap("entityVersionId", "driveChangeId");
	}

	@Override
	public void deleteByEntityVersions(final Set<EntityVersionId> entityVersions) {
		_statementBuilder
			.delete("deleteByEntityVersions")
			.partition(entityVersions);
	}

	@Override
	public void setInitialDriveChangeVersion(
		final EntityId entityId,
		final DriveChangeId driveChangeId
	) {
		// Unlike setDriveChangeForVersion, this insert is keyed by entity id rather than by
		// version id.
		_statementBuilder
			.insert("setInitialDriveChangeVersion")
			.param(
				"entityId", entityId,
				"driveChangeId", driveChangeId
			);
	}

	@Override
	public void forAllDriveChanges(
		final int chunkSize,
		final Consumer<ImmutableSet<DriveChangeId>> chunkConsumer
	) {
		// noParam runs the select without a parameter object. chunkSize and the consumer go to
		// consumeChunkedSet, which delivers the ids in chunks.
		_statementBuilder
			.select("getAllDriveChanges")
			.noParam()
			.consumeChunkedSet(chunkSize, chunkConsumer);
	}

}
