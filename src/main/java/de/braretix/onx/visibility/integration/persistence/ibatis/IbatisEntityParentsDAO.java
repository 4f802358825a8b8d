/*
 * Implements EntityParentsDAO on the iBATIS statements of the EntityParents namespace through one
 * shared IbatisStatementBuilder. Reads and both deletes hand their whole id set or entry set to
 * the builder's partition step, while inserts issue one statement per entity-parent pair inside a
 * single builder batch.
 */
package de.braretix.onx.visibility.integration.persistence.ibatis;

import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.visibility.integration.persistence.EntityParentsDAO;

import java.util.Map;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class IbatisEntityParentsDAO implements EntityParentsDAO {

    private final IbatisStatementBuilder _ibatisBuilder;

    @Autowired
    @ParametersAreNonnullByDefault
    public IbatisEntityParentsDAO(StatementBuilderFactory statementBuilderFactory) {
        // All statement names used below, such as getEntityParents, resolve inside this namespace.
        _ibatisBuilder = statementBuilderFactory.ibatisStatementBuilder("EntityParents");
    }

    @Override
    public ImmutableSetMultimap<EntityId, EntityId> getEntityParents(Set<? extends EntityId> entityIds) {
        // Result rows become a multimap keyed by the entityId column with parentId values, so an
        // entity with two parents yields two values under one key.
        return _ibatisBuilder.select("getEntityParents").partition(entityIds).asSetMultimap("entityId", "parentId");
    }

    @Override
    public void insertNewParents(final SetMultimap<EntityId, EntityId> newParents) {
        _ibatisBuilder.batch(new IbatisStatementBuilder.BatchCallback() {
            @Override
            public void execute(SqlMapClient sqlMapClient) {
                // Iterates entries rather than keys, so an entity with parents P1 and P2 causes
                // two insertEntityParent calls.
                for (Map.Entry<EntityId, EntityId> e : newParents.entries()) {
                    _ibatisBuilder.insert("insertEntityParent").param("entityId", e.getKey(), "parentId",
                            e.getValue());
                }
            }
        });
    }

    @Override
    public void deleteParents(SetMultimap<EntityId, EntityId> deleteParents) {
        // Passes the individual entity-parent entries, not just the keys, so each pair is its own
        // input to the delete statement.
        _ibatisBuilder.delete("deleteEntityParents").partition(deleteParents.entries());
    }

    @Override
    public void deleteParentsAndChildren(Set<EntityId> deleted) {
        _ibatisBuilder.delete("deleteEntityParentsAndChildren").partition(deleted);
    }

}
