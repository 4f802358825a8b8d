/*
 * Stores, for each workstream message id, the date on which it is due for publication, using named
 * iBatis statements of the "ScheduledWorkstreamMessage" mapping. Lookups return id-to-date maps
 * built from each row's key and value columns. Scheduling runs an update and then an insert for
 * every id inside one transaction and one statement batch.
 */
package de.braretix.onx.workstream.integration.persistence.ibatis;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.workstream.integration.persistence.ScheduledWorkstreamMessageDAO;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.util.Date;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IbatisScheduledWorkstreamMessageDAO implements ScheduledWorkstreamMessageDAO {

    /**
     * Bound to the statement namespace at construction; every method goes through this builder.
     */
    private final IbatisStatementBuilder _ibatisBuilder;
    private final TransactionHelper _transactionHelper;

    @Autowired
    @ParametersAreNonnullByDefault
    public IbatisScheduledWorkstreamMessageDAO(StatementBuilderFactory statementBuilderFactory,
                                               TransactionHelper transactionHelper) {

        _ibatisBuilder = statementBuilderFactory.ibatisStatementBuilder("ScheduledWorkstreamMessage");
        _transactionHelper = transactionHelper;
    }

    @Override
    public ImmutableMap<WorkstreamMessageId, Date> getScheduledWorkstreamMessagesByIds(
            Set<WorkstreamMessageId> messageIds) {
        // The id set goes through partition rather than as one parameter, and the result rows
        // become a map from the key column to the value column.
        return _ibatisBuilder.select("getById")
                             .partition(messageIds)
                             .asMap("key", "value");
    }

    @Override
    public ImmutableMap<WorkstreamMessageId, Date> getScheduledWorkstreamMessages(@Nonnull Date dateToPublish) {

        // Only the single cutoff date is bound here, so no partitioning is needed.
        return _ibatisBuilder.select("getByPublishDate")
                             .param(dateToPublish)
                             .asMap("key", "value");
    }

    @Override
    public void deletePublishedEntries(@Nonnull Set<WorkstreamMessageId> workstreamMessageIds) {

        // Deletes by id with the same partitioned id handling as the id lookup.
        _ibatisBuilder.delete("deleteEntriesByIds")
                      .partition(workstreamMessageIds);
    }

    @Override
    public void scheduleForPublication(Set<WorkstreamMessageId> idsToSchedule, Date publishDate) {

        // Updates are queued before inserts, and both passes use every id with the same date. An
        // empty set queues no statements.
        _transactionHelper.doInTransactionWithoutResult(status -> _ibatisBuilder.batch(__ -> {

            // update for those that exist already
            updatePublicationDatesBatched(idsToSchedule, publishDate);

            // insert the rest
            insertPublicationDatesBatched(idsToSchedule, publishDate);

        }));
    }

    private void updatePublicationDatesBatched(Set<WorkstreamMessageId> idsToSchedule, Date publishDate) {

        // The mapped statement reads the named parameters id and publishDate.
        idsToSchedule.forEach(id -> _ibatisBuilder.update("updatePublishDate")
                                                  .param("id", id, "publishDate", publishDate));
    }

    private void insertPublicationDatesBatched(Set<WorkstreamMessageId> idsToSchedule, Date publishDate) {

        // Uses the database-specific form of the insert, with the same parameter names as the
        // update.
        idsToSchedule.forEach(id -> _ibatisBuilder.insertDbSpecific("insertScheduledMessage")
                                                  .param("id", id, "publishDate", publishDate));
    }
}
