/*
 * Maps person ids to usernames, optionally scoped by tenant and import method, through iBATIS
 * statements in the PersonImportMapping namespace. setSqlMapper must be called before any other
 * method, because each one hands that client to IbatisDAOUtil. Set-based lookups use partitioned
 * queries that read id pairs from the columns "key" and "value". The tenant-aware lookup groups
 * names by tenant, queries them in lowercase and maps each hit back to the caller's spelling.
 */
package de.braretix.onx.migration.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Table;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.model.ImportMethod;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;


/**
 * Stores person ids against usernames in lowercase, together with the time of the last imported
 * changes.
 */
public class IbatisPersonImportMappingDAO implements PersonImportMappingDAO {

    /**
     * The trailing dot joins the statement name, so ids read like
     * "PersonImportMapping.getAllMappings".
     */
    private static final String NAMESPACE = "PersonImportMapping.";
    /**
     * Stays null until setSqlMapper is called.
     */
    private SqlMapClient _sqlMapper;


    public void setSqlMapper(@Nonnull final SqlMapClient sqlMapper) {
        this._sqlMapper = sqlMapper;
    }

    @Override
    public void insertIdMapping(final PersonId personId, final String username, final Date lastImportedChanges) {
        // The username is lowercased before storing, so "Alice" is stored as "alice". A null
        // username throws NullPointerException.
        IbatisDAOUtil.wrappedInsert(this._sqlMapper, NAMESPACE + "insertUsernameAndPersonId", ImmutableMap.of("personId", personId, "username", username.toLowerCase(), "lastImportedChanges", lastImportedChanges));
    }

    @Override
    public void insertIdMapping(final PersonId personId, final String username, final Date lastImportedChanges,
            final ImportMethod importMethod, final TenantId tenantId) {
        // Locale.ROOT keeps the lowercasing independent of the default locale. The import method
        // is stored by its enum name. ImmutableMap.builder rejects null values, so every argument
        // here must be non-null.
        IbatisDAOUtil.wrappedInsert(this._sqlMapper, NAMESPACE + "insertUsernameAndPersonIdForTenant",
                ImmutableMap.builder()
                        .put("personId", personId)
                        .put("username", username.toLowerCase(Locale.ROOT))
                        .put("lastImportedChanges", lastImportedChanges)
                        .put("importMethod", importMethod.name())
                        .put("tenantId", tenantId)
                        .build());
    }

    @Override
    public void removeIdMapping(final PersonId personId) {
        // Removes the mapping stored for this person id.
        IbatisDAOUtil.wrappedDelete(this._sqlMapper, NAMESPACE + "deleteUsernameByPersonId", personId);
    }

    @Override
    public void removeIdMapping(final String externalId) {
        // The external id is passed as given, without lowercasing.
        IbatisDAOUtil.wrappedDelete(this._sqlMapper, NAMESPACE + "deleteMappingByExternalId", externalId);
    }

    @Override
    public void removeIdMapping(final String externalId, final TenantId tenantId) {
        // The name is lowercased with Locale.ROOT to match how the tenant-scoped insert stores it.
        IbatisDAOUtil.wrappedDelete(this._sqlMapper, NAMESPACE + "deleteMappingByExternalIdAndTenant",
                ImmutableMap.of("username", externalId.toLowerCase(Locale.ROOT), "tenantId", tenantId));
    }

    @Override
    public String getExternalId(final PersonId personId) {
        // Returns the stored username, which both insert methods lowercase.
        return (String) IbatisDAOUtil.wrappedQueryForObject(this._sqlMapper, NAMESPACE + "getUsernameByPersonId", personId);
    }

    @Override
    public PersonId getInternalId(final String username) {
        // The query gets the username as given, but the result is read with the lowercased name.
        // "Alice" therefore finds the entry keyed "alice", and the method returns null when there
        // is no entry.
        return getInternalIds(ImmutableSet.of(username)).get(username.toLowerCase());
    }

    @Override
    public PersonId getInternalId(final String username, final TenantId tenantId) {
        // Looks up the lowercased name within one tenant, matching the form written by the
        // tenant-scoped insert.
        return (PersonId) IbatisDAOUtil.wrappedQueryForObject(this._sqlMapper, NAMESPACE + "getPersonIdByUsernameAndTenant",
                ImmutableMap.of("username", username.toLowerCase(Locale.ROOT), "tenantId", tenantId));
    }

    @Override
    public Table<String, TenantId, PersonId> getInternalIds(final SetMultimap<String, TenantId> externalIdsWithTenant) {
        // One partitioned query per tenant. The usernames are stored in lowercase, so the result
        // is keyed back to the external ids as the caller passed them.
        final ImmutableTable.Builder<String, TenantId, PersonId> result = ImmutableTable.builder();
        // Inverting turns username-to-tenants into tenant-to-usernames, so each tenant is queried
        // once. For example, {"Bob" -> [t1, t2], "Ann" -> [t1]} becomes t1 -> {Bob, Ann} and t2 ->
        // {Bob}.
        for (final Map.Entry<TenantId, Collection<String>> entry : Multimaps
                .invertFrom(externalIdsWithTenant, HashMultimap.<TenantId, String>create())
                .asMap().entrySet()) {
            final TenantId tenantId = entry.getKey();
            // If two requested ids differ only by case, such as "Bob" and "BOB", both lower to
            // "bob". The later put wins, so only one spelling appears in the result.
            final Map<String, String> lowerCaseToExternalId = new HashMap<>();
            for (final String externalId : entry.getValue()) {
                lowerCaseToExternalId.put(externalId.toLowerCase(Locale.ROOT), externalId);
            }
            // Each partition of lowercased names is passed under "usernames", together with this
            // tenant's id.
            final Map<String, PersonId> found = IbatisDAOUtil.wrappedPartitionQueryForMap(this._sqlMapper,
                    NAMESPACE + "getPersonIdsByUsernamesAndTenant", "key", "value",
                    ImmutableSet.copyOf(lowerCaseToExternalId.keySet()),
                    IbatisDAOUtil.createParameterFunctionForIdsWithMapData("usernames", ImmutableMap.of("tenantId", tenantId)));
            for (final Map.Entry<String, PersonId> mapping : found.entrySet()) {
                // A row whose key is not among the requested lowercased names is skipped.
                final String externalId = lowerCaseToExternalId.get(mapping.getKey());
                if (externalId != null) {
                    result.put(externalId, tenantId, mapping.getValue());
                }
            }
        }
        // Usernames or tenants with no stored row get no cell in the table.
        return result.build();
    }

    @Override
    public Map<String, PersonId> getInternalIds(final Iterable<String> externalPersonIds) {
        // Copying into a set drops duplicate ids before the partitioned query. Result rows are
        // read from the columns "key" and "value".
        return IbatisDAOUtil.wrappedPartitionQueryForMap(this._sqlMapper, NAMESPACE + "getPersonIdsByUsernames", "key", "value",
                ImmutableSet.copyOf(externalPersonIds), IbatisDAOUtil.OBJECTS_TO_IBATIS_LIST);
    }

    @Override
    public Date getImportDate(final PersonId internalId) {
        // Returns the last-imported-changes date that was stored with the mapping.
        return (Date) IbatisDAOUtil.wrappedQueryForObject(this._sqlMapper, NAMESPACE + "getImportDate", internalId);
    }

    @Override
    public ImmutableMap<PersonId, String> getExternalIds(final Set<PersonId> personIds) {
        // The set is passed as given, and the partition results are merged into one map from
        // person id to username.
        return IbatisDAOUtil.wrappedPartitionQueryForMap(this._sqlMapper, NAMESPACE + "getExternalIdsByPersonIds", "key", "value",
                personIds, IbatisDAOUtil.OBJECTS_TO_IBATIS_LIST);
    }

    @Override
    public Map<String, PersonId> getAllMappings() {
        // Takes no parameter and returns every stored mapping.
        return IbatisDAOUtil.wrappedQueryForMap(this._sqlMapper, NAMESPACE + "getAllMappings", null, "key", "value");
    }

    @Override
    public Map<String, PersonId> getAllMappingsForImportMethod(final ImportMethod importMethod) {
        // The import method is passed by its enum name, the same form the tenant-scoped insert
        // stores.
        return IbatisDAOUtil.wrappedQueryForMap(this._sqlMapper, NAMESPACE + "getAllMappingsForImportMethod",
                importMethod.name(), "key", "value");
    }

}
