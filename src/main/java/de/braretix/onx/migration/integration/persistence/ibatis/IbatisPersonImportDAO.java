/*
 * Reads person import data through the SqlMapClient qualified "sqlMapClientImport", with every
 * statement in the "PersonImport" namespace. It returns raw rows as column-name maps, looks up one
 * row by email, and fetches membership and subscription entity ids for one or many external ids.
 * Nothing here writes data.
 */
package de.braretix.onx.migration.integration.persistence.ibatis;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.integration.persistence.PersonImportDAO;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;

public class IbatisPersonImportDAO implements PersonImportDAO {

    private static final String NAMESPACE = "PersonImport";
    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public IbatisPersonImportDAO(@Qualifier("sqlMapClientImport") final SqlMapClient sqlMapClient, @Value("${JDBC.DBType}") final String jdbcDBType) {
        // The database type comes from the JDBC.DBType property and is handed to the builder
        // together with the client and namespace.
        this._statementBuilder = new IbatisStatementBuilder(sqlMapClient, NAMESPACE, jdbcDBType);
    }

    @Override
    public List<Map<String, Object>> getImportModels() {
        return this._statementBuilder.select("getImportModels")
                .noParam()
                .asList();
    }

    @Override
    public Map<String, Object> getImportModelByMail(final String email) {
        // The outcome depends on the row count: zero rows give null, one row gives that row, and
        // more than one logs a warning and returns the last row in the order the statement
        // produced.
        final List<Map<String, Object>> results = this._statementBuilder.select("getImportModelByMail")
                .param("email", email)
                .asList();
        if (results.isEmpty()) {
            return null;
        } else if (results.size() > 1) {
            PersonImportService.IMPORT_LOG.warn("Retrieved multiple import results with the same email address, retrieving last hit: " + email);
            return Iterables.getLast(results);
        } else {
            return Iterables.getOnlyElement(results);
        }
    }

    @Override
    public List<EntityId> getMembershipsByExternalId(final String externalId) {
        return this._statementBuilder.select("getMembershipsByExternalId")
                .param("externalId", externalId)
                .asList();
    }

    @Override
    public List<EntityId> getSubscriptionsByExternalId(final String externalId) {
        return this._statementBuilder.select("getSubscriptionsByExternalId")
                .param("externalId", externalId)
                .asList();
    }

    @Override
    public List<PersonEntityMappingIbatisModel> getMembershipsByExternalIds(final Set<String> externalIds) {
        // An empty set returns an empty list without a query. Otherwise the ids go through the
        // builder's partition step, and the rows are read as PersonEntityMappingIbatisModel
        // objects.
        return externalIds.isEmpty() ? ImmutableList.of() : this._statementBuilder.select("getMembershipsByExternalIds")
                .partition(externalIds)
                .asList();
    }

    @Override
    public List<PersonEntityMappingIbatisModel> getSubscriptionsByExternalIds(final Set<String> externalIds) {
        // Same empty check and partitioned read as for memberships, using the subscriptions
        // statement.
        return externalIds.isEmpty() ? ImmutableList.of() : this._statementBuilder.select("getSubscriptionsByExternalIds")
                .partition(externalIds)
                .asList();
    }

}
