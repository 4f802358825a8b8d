/*
 * Implements the wiki editor persistence with iBatis. Nearly every method hands IbatisDAOUtil a
 * statement name under the WikiEditor. namespace, together with its argument, using the partition
 * variants for sets of ids. Two methods build on other methods: createWikiEditor inserts and then
 * reads the new editor back through its parent, and insertWikiVersion reads the current version to
 * number the new one before it inserts. saveWikiBackup chooses between insert and update by first
 * looking the backup up, and one lookup goes through the statement builder instead of
 * IbatisDAOUtil.
 */
package de.braretix.onx.wikieditor.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisPartitionResultBuilder;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.Id;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.wikieditor.integration.persistence.WikiEditorDAO;
import de.braretix.onx.wikieditor.shared.model.DBWikiBackup;
import de.braretix.onx.wikieditor.shared.model.DBWikiEditor;
import de.braretix.onx.wikieditor.shared.model.WikiBackupId;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;
import de.braretix.onx.wikieditor.shared.server.model.DBWikiVersion;
import de.braretix.onx.wikieditor.shared.server.model.DBWikiVersionBadge;

import java.util.Map;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("wikiEditorDAO")
@ParametersAreNonnullByDefault
public class IbatisWikiEditorDAO implements WikiEditorDAO {

	/**
	 * Prefix for every statement name given to IbatisDAOUtil; the statement builder is instead
	 * given the bare name "WikiEditor" and bare statement names.
	 */
	private static final String NAMESPACE = "WikiEditor.";
	private final SqlMapClient _sqlMapper;
	/**
	 * Built once in the constructor and used only by getAllWikiVersionIdsByWikiEditorIds.
	 */
	private final IbatisStatementBuilder _ibatisBuilder;

	@Autowired
	public IbatisWikiEditorDAO(@Qualifier("sqlMapClient") final SqlMapClient sqlMapper,
			final StatementBuilderFactory statementBuilderFactory) {
		_sqlMapper = sqlMapper;
		_ibatisBuilder = statementBuilderFactory.ibatisStatementBuilder("WikiEditor");
	}

	@Override
	public void deleteWikiEditor(final WikiEditorId wikiEditorId) {
		IbatisDAOUtil.<WikiEditorId> wrappedDelete(_sqlMapper, NAMESPACE + "deleteWikiEditor", wikiEditorId);
	}

	@Override
	public void deleteWikiVersion(final WikiVersionId id) {
		IbatisDAOUtil.<WikiVersionId> wrappedDelete(_sqlMapper, NAMESPACE + "deleteWikiVersion", id);
	}

	@Override
	public void deleteWikiVersions(final Iterable<WikiVersionId> ids) {
		// ImmutableSet.copyOf turns the Iterable into a set before the delete, so duplicate ids
		// collapse into one and a null id throws.
		IbatisDAOUtil.wrappedPartitionDelete(
			_sqlMapper,
			NAMESPACE + "deleteWikiVersions",
			ImmutableSet.copyOf(ids),
			IbatisDAOUtil.IDS_TO_IBATIS_LIST);
	}

	@Override
	public ImmutableMap<WikiEditorId, DBWikiVersion> getCurrentWikiVersions(
			final Set<? extends WikiEditorId> wikiEditorIds) {
		// The map is keyed by each row's wikiEditorId property, so an editor with no matching row
		// has no entry.
		return IbatisDAOUtil.<WikiEditorId, DBWikiVersion, Id>wrappedPartitionQueryForMap(
			_sqlMapper,
			NAMESPACE + "getCurrentWikiVersions",
			"wikiEditorId",
			wikiEditorIds,
			IbatisDAOUtil.IDS_TO_IBATIS_LIST);
	}

	@Override
	public DBWikiBackup getWikiBackupById(WikiBackupId wikiBackupId) {
		return (DBWikiBackup)IbatisDAOUtil.wrappedQueryForObject(
				_sqlMapper,
				NAMESPACE + "getWikiBackup",
				wikiBackupId);
	}

	@Override
	public DBWikiEditor getWikiEditorById(final WikiEditorId id) {
		return (DBWikiEditor)IbatisDAOUtil.wrappedQueryForObject(_sqlMapper, NAMESPACE + "getWikiEditorById", id);
	}

	@Override
	public ImmutableList<DBWikiEditor> getWikiEditorsByParentIds(final Set<? extends GlobalId> parentIds) {
		return IbatisDAOUtil.wrappedPartitionQueryForImmutableList(
			_sqlMapper,
			NAMESPACE + "getWikiEditorByParentIds",
			parentIds,
			GlobalId.AS_MAP_LIST);
	}

	@Override
	public ImmutableListMultimap<WikiEditorId, DBWikiVersionBadge> getWikiVersionBadgesByWikiEditorIds(
			final Set<? extends WikiEditorId> wikiEditorIds) {
		return IbatisDAOUtil.<WikiEditorId, DBWikiVersionBadge, Id>wrappedPartitionQueryForMultimap(
			_sqlMapper,
			NAMESPACE + "getWikiVersionBadgesByWikiEditorIds",
			"wikiEditorId",
			wikiEditorIds,
			IbatisDAOUtil.IDS_TO_IBATIS_LIST);
	}

	@Override
	public ImmutableSetMultimap<WikiEditorId, WikiVersionId> getAllWikiVersionIdsByWikiEditorIds(
			final Set<WikiEditorId> wikiEditorIds) {
		// partition's result is cast to IbatisPartitionResultBuilder to reach asSetMultimap, which
		// uses column wikiEditorId as key and wikiVersionId as value, so a repeated pair appears
		// only once.
		return ((IbatisPartitionResultBuilder) _ibatisBuilder.select("getAllWikiVersionIdsByWikiEditorIds")
			.partition(wikiEditorIds))
			.asSetMultimap("wikiEditorId", "wikiVersionId");
	}

	@Override
	public WikiEditorId createWikiEditor(final GlobalId parent) {
		// The insert's return value is not used; the new editor's id is found by reading back the
		// editors of the parent instead.
		IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + "createWikiEditor", parent.asMap());
		// getOnlyElement throws unless the parent has exactly one editor after the insert, so the
		// parent must have had no editor before this call.
		return Iterables.getOnlyElement(getWikiEditorsByParentIds(ImmutableSet.of(parent))).getId();
	}

	@Override
	public WikiVersionId insertWikiVersion(final DBWikiVersion wikiVersion, final Integer restoredVersion) {
		final WikiEditorId wikiEditorId = wikiVersion.getWikiEditorId();
		final DBWikiVersion currentVersion = getCurrentWikiVersions(ImmutableSet.of(wikiEditorId)).get(wikiEditorId);
		// Numbering starts at 0 when there is no current version and otherwise continues one past
		// it, e.g. current version 4 gives 5.
		final int version = currentVersion == null ? 0 : currentVersion.getVersion() + 1;

		// The caller's object is changed in place: it gets its version number here and its id
		// after the insert.
		wikiVersion.setVersion(version);

		Map<String, Object> map = Maps.newHashMap();
		map.put("wikiEditorId", wikiEditorId);
		map.put("text", wikiVersion.getText());
		map.put("version", version);
		map.put("authorId", wikiVersion.getAuthorId());
		// A null restoredVersion goes in as a null map entry, which HashMap allows.
		map.put("restored_version", restoredVersion);

		// The insert's return value is cast to WikiVersionId, so the statement must return an id
		// of that type.
		final WikiVersionId result = (WikiVersionId) IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + "insertWikiVersion", map);
		wikiVersion.setId(result);
		return result;
	}

	@Override
	public void saveWikiBackup(final DBWikiBackup wikiBackup) {
		// A null lookup for the backup's id leads to an insert; any stored backup leads to an
		// update.
		if (getWikiBackupById(wikiBackup.getId()) == null) {
			IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + "insertWikiBackup", wikiBackup);
		} else {
			IbatisDAOUtil.wrappedUpdate(_sqlMapper, NAMESPACE + "updateWikiBackup", wikiBackup);
		}
	}

	@Override
	public void deleteWikiBackup(final WikiBackupId id) {
		IbatisDAOUtil.<WikiBackupId> wrappedDelete(_sqlMapper, NAMESPACE + "deleteWikiBackup", id);
	}

	@Override
	public Map<WikiVersionId, DBWikiVersion> getWikiVersionsByIds(final Set<? extends WikiVersionId> ids) {
		// Keyed by each row's id property, so a requested id with no stored version has no entry.
		return IbatisDAOUtil.<WikiVersionId, DBWikiVersion, Id>wrappedPartitionQueryForMap(
			_sqlMapper,
			NAMESPACE + "getWikiVersionsByIds",
			"id",
			ids,
			IbatisDAOUtil.IDS_TO_IBATIS_LIST);
	}

	@Override
	public void deleteWikiEditorBackups(final Set<WikiEditorId> wikiEditorIds) {
		// Unlike deleteWikiVersions, the set is passed on as given, without being copied first.
		IbatisDAOUtil.wrappedPartitionDelete(
			_sqlMapper,
			NAMESPACE + "deleteWikiEditorBackups",
			wikiEditorIds,
			IbatisDAOUtil.IDS_TO_IBATIS_LIST);
	}

	@Override
	public ImmutableSet<WikiEditorId> getWikiEditorIdWithBackupFromPersons(final Set<PersonId> personIds) {
		// An editor found through several of the persons still appears once, because the result is
		// a set.
		return IbatisDAOUtil.wrappedPartitionQueryForImmutableSet(
			_sqlMapper,
			NAMESPACE + "selectWikiEditorIdsWithBackupsForPersons",
			personIds,
			IbatisDAOUtil.IDS_TO_IBATIS_LIST);
	}

}
