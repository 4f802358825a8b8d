/*
 * Reads, inserts, updates and deletes entity status rows through iBATIS mapped statements in the
 * "EntityStatus." namespace, using the shared IbatisDAOUtil wrappers. Insert and update each run
 * inside a TransactionHelper transaction, so that clearing the current default status of an entity
 * type and writing the new or changed row happen together. Lookups by entity type use the
 * partitioned query wrapper, while lookups by id send the whole id list in a single query.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.OBJECTS_TO_IBATIS_LIST;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.toIbatisList;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedDelete;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedInsert;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedPartitionQueryForImmutableSet;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForImmutableSet;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedUpdate;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.integration.persistence.EntityStatusDAO;
import de.braretix.onx.container.integration.persistence.model.DBEntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.process.business.model.EntityStatusTemplate;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Repository
public class IbatisEntityStatusDAO implements EntityStatusDAO {

    /**
     * Statement ids are built by plain concatenation, so the trailing dot is required, e.g.
     * NAMESPACE + "selectById" gives "EntityStatus.selectById"; the insert spells the same prefix
     * out literally, so renaming the namespace must change it too.
     */
    private static final String NAMESPACE = "EntityStatus.";

    /**
     * The qualifier picks the sqlMapClient bean, which every statement in this DAO runs against.
     */
    @Autowired
    @Qualifier("sqlMapClient")
    private SqlMapClient _sqlMapClient;

    @Autowired
    private TransactionHelper _transactionHelper;

    @Override
    public ImmutableSet<DBEntityStatus> getStatusForEntityType(final Set<? extends EntityType> entityTypes) {
        // The wrapper splits the entity types into partitions and applies OBJECTS_TO_IBATIS_LIST
        // to them before running the select.
        return wrappedPartitionQueryForImmutableSet(_sqlMapClient, NAMESPACE + "selectStatusForTypes", entityTypes,
                OBJECTS_TO_IBATIS_LIST);
    }

    @Override
    public EntityStatusId insert(final DBEntityStatus entityVersionStatus) {
        return _transactionHelper.doInTransaction(new TransactionCallback<EntityStatusId>() {
            @Override
            public EntityStatusId doInTransaction(TransactionStatus status) {
                // The reset is keyed by the entity type's name and runs before the insert in the
                // same transaction, so the old default is cleared before the new default row is
                // written.
                if (entityVersionStatus.isDefaultStatus()) {
                    wrappedUpdate(_sqlMapClient, NAMESPACE + "resetDefaultStatusForEntityType",
                            entityVersionStatus.getEntityType().getName());
                }
                // The value returned by the insert statement is cast to EntityStatusId, so the
                // mapped insert must yield that type or this throws ClassCastException.
                return (EntityStatusId) wrappedInsert(_sqlMapClient, "EntityStatus.insertEntityStatus",
                        entityVersionStatus);
            }
        });
    }

    @Override
    public void deleteStatus(Set<EntityStatusId> ids) {
        // An empty set returns early, so the delete statement never runs with an empty id list.
        if (ids.isEmpty()) {
            return;
        }
        wrappedDelete(_sqlMapClient, NAMESPACE + "deleteStatus", IbatisDAOUtil.toIbatisList(ids));
    }

    @Override
    public void updateStatus(final DBEntityStatus entityStatus, final EntityStatusTemplate updateModel) {
        _transactionHelper.doInTransaction(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(TransactionStatus status) {
                // The default flag comes from the update model, not the stored row, while the
                // entity type for the reset comes from the stored row.
                if (updateModel.isDefault()) {
                    wrappedUpdate(_sqlMapClient, NAMESPACE + "resetDefaultStatusForEntityType",
                            entityStatus.getEntityType().getName());
                }
                // Running after the reset means a row being made default keeps its flag; the map
                // keys "status" and "id" are the parameter names the mapped statement reads.
                wrappedUpdate(_sqlMapClient, NAMESPACE + "updateStatus",
                        ImmutableMap.of("status", updateModel, "id", entityStatus.getId()));
            }
        });
    }

    @Override
    public ImmutableSet<DBEntityStatus> getStatusById(Set<EntityStatusId> ids) {
        // Unlike the lookup by type, the ids are neither partitioned nor checked for emptiness
        // before the query.
        return wrappedQueryForImmutableSet(_sqlMapClient, NAMESPACE + "selectById", toIbatisList(ids));
    }
}
