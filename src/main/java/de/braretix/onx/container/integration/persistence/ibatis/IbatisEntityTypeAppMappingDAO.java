/*
 * Stores which app each entity type belongs to, using statements from an IbatisStatementBuilder
 * bound to "EntityTypeAppMapping". getMapping reads the mappings for a set of types in partitions
 * and builds a map from the entity_type column to the app_id column. setMapping replaces one
 * type's mapping by deleting it and then inserting the new app inside one transaction; a null app
 * only clears it.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisPartitionResultBuilder;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.integration.persistence.EntityTypeAppMappingDAO;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Repository
public class IbatisEntityTypeAppMappingDAO implements EntityTypeAppMappingDAO {

    private final IbatisStatementBuilder _statementBuilder;
    private final TransactionHelper _transactionHelper;

    @Autowired
    public IbatisEntityTypeAppMappingDAO(StatementBuilderFactory statementBuilderFactory,
            TransactionHelper transactionHelper) {
        _transactionHelper = transactionHelper;
        // The builder is created once here, and every statement this DAO runs is resolved against
        // the "EntityTypeAppMapping" statement group.
        _statementBuilder = statementBuilderFactory.ibatisStatementBuilder("EntityTypeAppMapping");
    }

    @Override
    public ImmutableMap<EntityType, AppId> getMapping(Set<? extends EntityType> entityTypes) {
        // The cast gives access to asMap; the column names "entity_type" and "app_id" must match
        // the select's result columns.
        return ((IbatisPartitionResultBuilder) _statementBuilder.select("getAppsForEntityTypes").partition(entityTypes))
                .asMap("entity_type", "app_id");
    }

    @Override
    public void setMapping(final EntityType entityType, final AppId appId) {
        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(TransactionStatus status) {
                // The delete runs first in every case, so the insert never adds a row beside an
                // existing mapping for the same type.
                _statementBuilder.delete("deleteMapping").param("entityType", entityType);
                if (appId != null) {
                    _statementBuilder.insert("insertMapping").param("entityType", entityType, "appId", appId);
                }
            }
        });
    }

}
