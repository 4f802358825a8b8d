/*
 * Implements the raw editor persistence operations as iBATIS statements in the RawEditor map
 * namespace. Lookups and deletes over many ids are split into partitions. Storing a later version
 * reads the editor's current version, numbers the new one one higher and inserts it, retrying on
 * DAOException.
 */
package de.braretix.onx.raweditor.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.SetMultimap;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.raweditor.integration.persistence.RawEditorDAO;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.raweditor.shared.model.RawEditorVersionId;
import de.braretix.onx.raweditor.shared.model.db.DBRawEditorVersion;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

@Repository
@ParametersAreNonnullByDefault
public class IbatisRawEditorDAO implements RawEditorDAO {
    /**
     * Prefix joined to each statement name; the dot separates namespace and statement id.
     */
    private static final String NAMESPACE = "RawEditor.";
    /**
     * Total insert attempts made by insertVersion, the last of which lets its exception through.
     */
    private static final int OCC_TRIES = 3;

    private final SqlMapClient _sqlMapper;
    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public IbatisRawEditorDAO(
        @Nonnull @Qualifier("sqlMapClient") final SqlMapClient sqlMapper,
        @Nonnull StatementBuilderFactory statementBuilderFactory) {
        _sqlMapper = sqlMapper;
        // The builder is scoped to the same RawEditor namespace that NAMESPACE names, so
        // getCurrentVersionsByParentIds passes a bare statement name.
        _statementBuilder = statementBuilderFactory.ibatisStatementBuilder("RawEditor");
    }

    @Override
    public ImmutableTable<GlobalId, ComponentType, DBRawEditorVersion> getCurrentVersionsByParentIds(
        final SetMultimap<? extends GlobalId, ? extends ComponentType> parentsAndComponentTypes) {
        // Each (parent, type) entry is a query parameter; result rows are keyed by their parentId
        // column and their editorType column.
        return _statementBuilder.select("getCurrentVersionByParentIds").partition(parentsAndComponentTypes.entries())
            .asTable("parentId", "editorType", null);
    }

    @Override
    public ImmutableMap<RawEditorId, DBRawEditorVersion> getCurrentVersionsByIds(
        final Set<RawEditorId> ids) {
        // The ids are partitioned and turned into lists for iBATIS, and each returned version is
        // keyed by its rawEditorId property.
        return IbatisDAOUtil.wrappedPartitionQueryForMap(_sqlMapper,
            NAMESPACE + "getCurrentVersionsByIds", "rawEditorId", ids,
            IbatisDAOUtil.IDS_TO_IBATIS_LIST);
    }

    @Override
    public RawEditorVersionId insertVersion(final DBRawEditorVersion newVersion) {
        // With OCC_TRIES 3 this loop runs twice, swallowing DAOException each time; the final call
        // below is the third try.
        for (int i = 1; i < OCC_TRIES; i++) {
            try {
                // Each attempt re-reads the current version, so a failed try does not reuse a
                // stale number.
                return tryInsert(newVersion);
            } catch (final DAOException ex) {
                // ignore and retry
            }
        }

        // last try
        return tryInsert(newVersion);
    }

    @Nonnull
    private RawEditorVersionId tryInsert(final DBRawEditorVersion newVersion) {
        final RawEditorId id = newVersion.getRawEditorId();
        final ImmutableMap<RawEditorId, DBRawEditorVersion> currentVersions =
            getCurrentVersionsByIds(ImmutableSet.of(id));
        final DBRawEditorVersion current = InvalidIdServiceException.check(currentVersions.get(id));
        // Mutates the caller's object; for example current version 4 gives 5, and if that insert
        // throws DAOException the next try re-reads and may compute 6.
        newVersion.setVersion(current.getVersion() + 1);
        return (RawEditorVersionId) IbatisDAOUtil.wrappedInsert(_sqlMapper,
            NAMESPACE + "insertVersion", newVersion);
    }

    @Override
    public RawEditorId insertFirstVersion(final DBRawEditorVersion version) {
        return (RawEditorId) IbatisDAOUtil.wrappedInsert(_sqlMapper,
            NAMESPACE + "insertFirstVersion", version);
    }

    @Override
    public List<RawEditorId> getEditorIdsByParentId(final GlobalId parentId) {
        return IbatisDAOUtil.wrappedQueryForList(_sqlMapper,
            NAMESPACE + "getEditorIdsByParentId", parentId.asMap());
    }

    @Override
    public void deleteVersionsByEditorIds(final Iterable<RawEditorId> ids) {
        // copyOf turns the Iterable into a set, so duplicate ids are deleted only once.
        IbatisDAOUtil.wrappedPartitionDelete(_sqlMapper,
            NAMESPACE + "deleteVersionsByEditorIds", ImmutableSet.copyOf(ids),
            IbatisDAOUtil.IDS_TO_IBATIS_LIST);
    }

    @Override
    public ImmutableSet<ComponentType> getEditorTypesByEditorIds(final Iterable<RawEditorId> ids) {
        // Ids are copied into a set and partitioned like the delete above; the results are
        // gathered into one set.
        return IbatisDAOUtil.wrappedPartitionQueryForImmutableSet(_sqlMapper,
            NAMESPACE + "getEditorTypesByEditorIds", ImmutableSet.copyOf(ids),
            IbatisDAOUtil.IDS_TO_IBATIS_LIST);
    }
}
