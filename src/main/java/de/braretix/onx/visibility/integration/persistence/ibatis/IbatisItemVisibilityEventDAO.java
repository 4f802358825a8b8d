/*
 * Implements the visibility event queue on iBATIS in two styles: the IbatisStatementBuilder for
 * the ItemVisibilityEvent namespace, and wrapped calls on the SqlMapClient with statement names
 * prefixed by NAMESPACE. Producers insert one event per item carrying its list of event types.
 * fetchNextEvents first stamps up to the requested number of rows with a fresh random lock id and
 * then selects the rows carrying that id; the caller later removes them with deleteByIds. The
 * injected Clock supplies every timestamp written here.
 */
package de.braretix.onx.visibility.integration.persistence.ibatis;

import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.IDS_TO_IBATIS_LIST;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.toIbatisList;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedDelete;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedInsert;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedPartitionDelete;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForImmutableList;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForObject;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedUpdate;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.SetMultimap;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.visibility.integration.persistence.ItemVisibilityEventDAO;
import de.braretix.onx.visibility.shared.model.db.DBItemVisibilityEvent;
import de.braretix.onx.visibility.shared.model.db.ItemVisibilityEventId;
import de.braretix.onx.visibility.shared.server.model.VisibilityEventType;
import de.braretix.toolbox.clock.Clock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Repository
@ParametersAreNonnullByDefault
public class IbatisItemVisibilityEventDAO implements ItemVisibilityEventDAO {

    /**
     * Prefix for statement ids in the direct SqlMapClient calls; the builder receives the same
     * namespace without the trailing dot.
     */
    private static final String NAMESPACE = "ItemVisibilityEvent.";

    /**
     * Upper bound on member ids per insert in insertNewEventsForMembersOfEntity; 2500 members give
     * rounds of 1000, 1000 and 500.
     */
    private static final int PARTITION_SIZE_FOR_INSERT = 1000;

    private final SqlMapClient _sqlMapper;

    private final TransactionHelper _transactionHelper;

    /**
     * Field-injected, so it is null until Spring has finished wiring the bean and is not usable
     * inside the constructor.
     */
    @Autowired
    private Clock _clock;

    /**
     * Source of lock ids for fetchNextEvents; two fetches interfere only if they draw the same
     * 64-bit value.
     */
    private final Random _random = new Random();

    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public IbatisItemVisibilityEventDAO(@Qualifier("sqlMapClient") SqlMapClient sqlMapper,
            TransactionHelper transactionHelper,
            StatementBuilderFactory statementBuilderFactory) {
        _sqlMapper = sqlMapper;
        _transactionHelper = transactionHelper;
        _statementBuilder = statementBuilderFactory.ibatisStatementBuilder("ItemVisibilityEvent");
    }

    private void insertNewEvent(GlobalId itemId, ArrayList<VisibilityEventType> eventTypes) {
        // The item id and its whole list of event types go to one insertEvent call.
        _statementBuilder.insert("insertEvent").param("itemId", itemId, "eventTypes", eventTypes);
    }

    @Override
    public void insertNewEmptyEvent(GlobalId itemId) {
        insertNewEvent(itemId, new ArrayList<VisibilityEventType>());
    }

    @Override
    public void insertNewEvents(final SetMultimap<? extends GlobalId, VisibilityEventType> newEvents) {
        _statementBuilder.batch(new IbatisStatementBuilder.BatchCallback() {
            @Override
            public void execute(SqlMapClient sqlMapClient) {
                // asMap groups the multimap by item, so an item with types A and B causes one
                // insertEvent call with a two-element list, not two calls; the copy into an
                // ArrayList matches insertNewEvent's parameter type.
                for (Map.Entry<? extends GlobalId, Collection<VisibilityEventType>> e : newEvents.asMap().entrySet()) {
                    insertNewEvent(e.getKey(), new ArrayList<>(e.getValue()));
                }
            }
        });
    }

    @Override
    public void insertNewEventsForMembersOfEntity(final EntityId entityId, final VisibilityEventType eventType) {
        // The member lookup and both inserts of every partition run in one transaction, so they
        // commit or roll back together.
        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(TransactionStatus status) {
                // Looks up ids for members of the entity whose roles are in HAS_MEMBER_RIGHTS;
                // that role set is converted to the list form the statement takes.
                List<Object> memberEventIds = wrappedQueryForImmutableList(_sqlMapper, NAMESPACE + "getMemberEventIds",
                        ImmutableMap.of("entityId", entityId, "roles", toIbatisList(EntityMemberRoles.HAS_MEMBER_RIGHTS)));
                // With no members there is nothing to insert, so the transaction ends without
                // writing.
                if (CollectionUtil.isEmpty(memberEventIds)) {
                    return;
                }
                // Guava's partition yields consecutive sublists of the full size, with only the
                // last possibly shorter.
                Iterable<List<Object>> memberEventIdsPartitions = Iterables.partition(memberEventIds, PARTITION_SIZE_FOR_INSERT);
                for (List<Object> memberEventIdsPartition : memberEventIdsPartitions) {
                    // Each partition issues two inserts in this order: first event rows tagged
                    // with the PROFILE item type name and the current time, then type rows
                    // carrying eventType for the same member ids.
                    wrappedInsert(_sqlMapper, NAMESPACE + "insertEventsForMembers",
                            ImmutableMap.of("memberEventIds", memberEventIdsPartition, "itemType", ItemType.PROFILE.name(), "createDate", _clock.nowDate()));
                    wrappedInsert(_sqlMapper, NAMESPACE + "insertEventTypesForMembers", ImmutableMap.of("memberEventIds", memberEventIdsPartition, "eventType", eventType));
                }
            }
        });
    }

    @Override
    public ImmutableList<DBItemVisibilityEvent> fetchNextEvents(int itemCount) {
        // A new random lock id for each call lets the select below return the rows this call
        // marked, barring a collision of random values.
        Long lockId = _random.nextLong();
        // Marking must run before the select, because the select finds rows only by the lock id
        // set here; the current time is stored as their modification time.
        _statementBuilder.update("markNextEventItemIds").param("count", itemCount, "lockId", lockId, "modifiedAt", _clock.nowDate());
        return _statementBuilder.select("selectEventsByLockId").param(lockId).asList();
    }

    @Override
    public void deleteByIds(Set<ItemVisibilityEventId> ids) {
        // Ids are converted by IDS_TO_IBATIS_LIST and deleted through the partitioning helper.
        wrappedPartitionDelete(_sqlMapper, NAMESPACE + "deleteByIds", ids, IDS_TO_IBATIS_LIST);
    }

    @Override
    public void deleteAllEvents() {
        // Both deletes share one transaction, so the two statements take effect together or not at
        // all.
        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(TransactionStatus status) {
                wrappedDelete(_sqlMapper, NAMESPACE + "deleteAllEvents");
                wrappedDelete(_sqlMapper, NAMESPACE + "deleteQueue");
            }
        });
    }

    @Override
    public void insertForAllEntities() {
        // A single statement covers all entities, tagged with the ENTITY item type and the current
        // time.
        wrappedInsert(_sqlMapper, NAMESPACE + "insertForAllEntities", ImmutableMap.of("itemType", ItemType.ENTITY, "createDate", _clock.nowDate()));
    }

    @Override
    public void unlockStuckEvents(long minProgressDuration) {
        // The cutoff is now minus minProgressDuration; for a duration worth ten minutes,
        // maxProgressDate lies ten minutes in the past, while modifyDate records the current time.
        Date maxProgressDate = _clock.now().minus(minProgressDuration).toDate();
        wrappedUpdate(_sqlMapper, NAMESPACE + "unlockStuckEvents", ImmutableMap.of("maxProgressDate", maxProgressDate,
                "modifyDate", _clock.nowDate()));
    }

    @Override
    public int getQueueSize() {
        // A null result from the count query is reported as an empty queue of 0.
        Integer size = wrappedQueryForObject(_sqlMapper, NAMESPACE + "getQueueSize");
        return size != null ? size : 0;
    }
}
