/*
 * Stores juco versions and their per-process update status rows through iBATIS statements in the
 * "JucoVersion" namespace. Reads first load the version rows, then fetch every matching process
 * row in one query keyed by version id, and attach those rows to each version with setProcesses.
 * Operations that touch both kinds of row run inside a single TransactionHelper callback.
 * insertVersion relies on the insert statement writing the generated id back onto the passed
 * object, because the process rows are then inserted with that id.
 */
package de.braretix.onx.server.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.server.integration.persistence.JucoVersionDAO;
import de.braretix.onx.server.integration.persistence.model.DBJucoVersion;
import de.braretix.onx.server.integration.persistence.model.DBJucoVersionUpdateProcess;
import de.braretix.onx.server.model.JucoVersionId;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.onx.server.model.JucoVersionUpdateProcessStatus;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Date;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Repository
@ParametersAreNonnullByDefault
public class IbatisJucoVersionDAO implements JucoVersionDAO {

  private static final String NAMESPACE = "JucoVersion";

  private final SqlMapClient _sqlMapClient;

  private final TransactionHelper _transactionHelper;

  private final IbatisStatementBuilder _stmtBuilder;

  /**
   * Constructs a DAO.
   */
  @Autowired
  public IbatisJucoVersionDAO(@Qualifier("sqlMapClient")
  final SqlMapClient sqlMapClient,
      final TransactionHelper transactionHelper,
      final StatementBuilderFactory stmtBuilderFactory) {
    _sqlMapClient = sqlMapClient;
    _transactionHelper = transactionHelper;
    // Binding the builder to the namespace lets short names such as "insertJucoVersion" resolve to
    // this DAO's statements.
    _stmtBuilder = stmtBuilderFactory.ibatisStatementBuilder(IbatisJucoVersionDAO.NAMESPACE);
  }

  @Override
  public DBJucoVersion getJucoVersion(final String hostname) {
    return _transactionHelper.doInTransaction(new TransactionCallback<DBJucoVersion>() {

      @Override
      public DBJucoVersion doInTransaction(TransactionStatus ts) {
        final DBJucoVersion result = (DBJucoVersion) IbatisDAOUtil.wrappedQueryForObject(_sqlMapClient, NAMESPACE + ".getJucoVersion", hostname);
        // When no row matches the hostname, null is returned and no process query is made.
        if(result != null){
          // A multimap get for an id with no rows yields an empty collection, so a version without
          // processes gets an empty set rather than null.
          result.setProcesses(ImmutableSet.copyOf(getProcesses(ImmutableSet.of(result.getId())).get(result.getId())));
        }
        return result;
      }
    });
  }

  @Override
  public ImmutableSet<String> getAllJucoVersions() {
    return IbatisDAOUtil.wrappedQueryForImmutableSet(_sqlMapClient, NAMESPACE + ".getAllJucoVersions");
  }

  @Override
  public ImmutableMap<JucoVersionUpdateProcess, JucoVersionUpdateProcessStatus> getProcessesForVersion(JucoVersionId versionId) {
    // A version with no process rows yields an empty map, not null.
    return transformToProcessMap(getProcesses(ImmutableSet.of(versionId)).get(versionId));
  }

  @Nonnull
  private static ImmutableMap<JucoVersionUpdateProcess, JucoVersionUpdateProcessStatus> transformToProcessMap(final Iterable<DBJucoVersionUpdateProcess> processes) {
    // uniqueIndex keys each row by its process and throws IllegalArgumentException if two rows
    // share a process; copyOf then turns the lazy transformValues view into a fixed
    // process-to-status map.
    return ImmutableMap.copyOf(Maps.transformValues(FluentIterable.from(processes).uniqueIndex(DBJucoVersionUpdateProcess.TO_PROCESS), DBJucoVersionUpdateProcess.TO_STATUS));
  }

  @Nonnull
  private ImmutableMultimap<JucoVersionId, DBJucoVersionUpdateProcess> getProcesses(final Set<JucoVersionId> ids) {
    // Returns the rows for all given ids as one multimap keyed by version id, so callers pick each
    // version's rows with get(id).
    return IbatisDAOUtil.wrappedPartitionQueryForMultimap(_sqlMapClient, NAMESPACE + ".getJucoVersionProcesses", "jucoVersionId",
        ids, IbatisDAOUtil.IDS_TO_IBATIS_LIST);
  }

  @Override
  public void insertVersion(final DBJucoVersion jucoVersion) {
    _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {

      @Override
      protected void doInTransactionWithoutResult(TransactionStatus status) {
        _stmtBuilder.insert("insertJucoVersion").param(jucoVersion);
        // The insert is expected to have set the generated id on jucoVersion; a null id here means
        // no id came back.
        final JucoVersionId id = jucoVersion.getId();
        if (id == null) {
          // Throwing before the process insert means no process row is ever written without a
          // parent id.
          throw new DAOException("Failed to insert juco version");
        }
        // When there are no processes, the second insert is skipped entirely.
        if(!CollectionUtil.isEmpty(jucoVersion.getProcesses())){
          // Every process row gets the new version id as the "id" parameter, since the rows
          // themselves carry no id yet.
          _stmtBuilder.insert("insertJucoVersionProcess").partition("processes", jucoVersion.getProcesses(), "id", id);
        }
      }
    });
  }

  @Override
  public int updateProcessStatus(JucoVersionId id, JucoVersionUpdateProcess process, JucoVersionUpdateProcessStatus status) {
    // Stamps the modification time with the current clock and returns the affected row count. For
    // example, a process the version does not have yields 0.
    return _stmtBuilder.update("updateProcessStatus").param("id", id, "process", process, "status", status, "modifyAt", new Date()).intValue();
  }

  @Override
  public ImmutableMap<JucoVersionUpdateProcess, DBJucoVersion> getLatestCompletedProcessesVersions(final String hostname) {
    return _transactionHelper.doInTransaction(new TransactionCallback<ImmutableMap<JucoVersionUpdateProcess, DBJucoVersion>>() {
      @Override
      public ImmutableMap<JucoVersionUpdateProcess, DBJucoVersion> doInTransaction(TransactionStatus ts) {
        // A null hostname is sent as the empty string so the statement always gets a string; the
        // rows become a map from the "process" column to the "version" object.
        final ImmutableMap<JucoVersionUpdateProcess, DBJucoVersion> versions = _stmtBuilder.select("getLatestCompletedProcessesVersions")
            .param("hostname", Strings.nullToEmpty(hostname)).asMap("process", "version");
        // Collects the distinct ids of all returned versions so their process rows come back in
        // one query instead of one per version.
        final ImmutableMultimap<JucoVersionId, DBJucoVersionUpdateProcess> processes = getProcesses(FluentIterable.from(versions.values()).transform(Identifiables.<JucoVersionId>toId()).toSet());
        // copyOf forces the lazy view, so applySafe runs for each entry while still inside the
        // transaction, and the result no longer depends on the view.
        return ImmutableMap.copyOf(Maps.transformValues(versions, new NullPermeableFunction<DBJucoVersion, DBJucoVersion>() {

          @Override
          protected DBJucoVersion applySafe(DBJucoVersion input) {
            // Mutates the version object held in the map; a version missing from the multimap gets
            // an empty set.
            input.setProcesses(ImmutableSet.copyOf(processes.get(input.getId())));
            return input;
          }
        }));
      }
    });
  }
}
