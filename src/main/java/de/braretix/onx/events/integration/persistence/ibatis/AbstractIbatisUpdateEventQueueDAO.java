/*
 * Implements the queue DAO on iBATIS, building every statement id by prefixing the subclass's
 * namespace to a fixed statement name. Subclasses only supply that namespace, and the SqlMapClient
 * is injected by Spring under the "sqlMapClient" qualifier.
 */
package de.braretix.onx.events.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.BatchStatementProcessor;
import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.events.integration.persistence.EventQueueDAO;
import de.braretix.onx.events.shared.server.model.DBUpdateEvent;
import de.braretix.onx.events.shared.server.model.UpdateEventId;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public abstract class AbstractIbatisUpdateEventQueueDAO implements EventQueueDAO {

    @Autowired
    @Qualifier("sqlMapClient")
    private SqlMapClient _sqlMapper;

    /**
     * The namespace is concatenated directly with statement names, so it must include its
     * separator, as in "UpdateEventQueue." + "insertEntry".
     */
    protected abstract @Nonnull String getNameSpace();

    @Override
    public void creates(final List<DBUpdateEvent> dbEvents) {
        // Inserts run through batched statements, 1000 events per batch.
        IbatisDAOUtil.executeInBatch(_sqlMapper, dbEvents, 1000, new BatchStatementProcessor<DBUpdateEvent>() {
            @Override
            public void process(final SqlMapClient mapClient, final DBUpdateEvent element) throws SQLException {
                mapClient.insert(getNameSpace() + "insertEntry", element);
            }
        });
    }

    @Override
    public List<DBUpdateEvent> getEvents(final int maxResults) {
        // Starts at offset 0 without a parameter object, so any ordering comes from the mapped
        // statement itself.
        return IbatisDAOUtil.<DBUpdateEvent> wrappedQueryForList(_sqlMapper, getNameSpace() + "getEntries", null, 0,
                maxResults);
    }

    @Override
    public void delete(final List<DBUpdateEvent> entries) {
        // Returns early on an empty list, so no delete statement runs without ids.
        if (entries.isEmpty()) {
            return;
        }
        // Only ids are sent to the database, and duplicate events collapse to a single id.
        final ImmutableSet<UpdateEventId> ids = FluentIterable.from(entries).transform(DBUpdateEvent::getId).toSet();
        IbatisDAOUtil.wrappedPartitionDelete(_sqlMapper, getNameSpace() + "deleteEntries", ids,
                IbatisDAOUtil.IDS_TO_IBATIS_LIST);
    }

    @Override
    public int deleteEntriesOlderThan(final Set<DBUpdateEvent> entries, final DateTime olderThan) {
        if (Iterables.isEmpty(entries)) {
            return 0;
        }
        // The entries are split into partitions, and each chunk is passed as "entries" together
        // with "olderThan" converted to a java.util.Date; the deleted row count is returned.
        return IbatisDAOUtil.wrappedPartitionDelete(_sqlMapper, //
                getNameSpace() + "deleteEntriesOlderThan", entries, IbatisDAOUtil.createParameterFunctionForIdsWithMapData(
                        "entries", ImmutableMap.of("olderThan", olderThan.toDate())));
    }

    @Override
    public long getQueueSize() {
        // The count statement yields a boxed Long that is unboxed for the return value.
        final Long result = IbatisDAOUtil.wrappedQueryForObject(_sqlMapper, getNameSpace() + "getQueueSize");
        return result.longValue();
    }

}
