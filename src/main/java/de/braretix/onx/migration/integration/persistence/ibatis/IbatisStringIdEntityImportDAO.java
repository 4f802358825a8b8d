/*
 * Keeps the same internal-to-external id mapping as the Long variant, but for string external ids
 * and with the namespace fixed at "EntityImport.". External ids are lowercased only on insert; the
 * lookups pass ids exactly as given. setSqlMapper must be called before any other method.
 */
package de.braretix.onx.migration.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableSet;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.migration.integration.persistence.EntityImportDAO;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;


public class IbatisStringIdEntityImportDAO implements EntityImportDAO<String> {

    private static final String NAMESPACE = "EntityImport.";
    private SqlMapClient _sqlMapper;

    public void setSqlMapper(@Nonnull final SqlMapClient sqlMapper) {
        this._sqlMapper = sqlMapper;
    }

    @Override
    public void insertIdMapping(final EntityId entityId, final String externalId) {
        final Map<String, Object> map = new HashMap<>();
        map.put("internalId", entityId);
        // toLowerCase uses the default locale, and a null externalId throws NullPointerException
        // here. getInternalId does not lowercase, so a lookup with "ABC" is sent as "ABC" even
        // though "abc" was stored.
        map.put("externalId", externalId.toLowerCase()); // external ids are always stored lowercase
        IbatisDAOUtil.wrappedInsert(this._sqlMapper, NAMESPACE + "insertExternalAndInternalId", map);
    }

    @Override
    public EntityId getInternalId(final String externalId) {
        return (EntityId) IbatisDAOUtil.wrappedQueryForObject(this._sqlMapper, NAMESPACE + "getInternalIdByExternalId", externalId);
    }

    @Override
    public Map<String, EntityId> getInternalIds(final Collection<String> externalIds) {
        // Copying into an ImmutableSet drops duplicate ids. The set is converted in parts by
        // OBJECTS_TO_IBATIS_LIST, and the rows are read into a map by their "key" and "value"
        // columns.
        return IbatisDAOUtil.wrappedPartitionQueryForMap(this._sqlMapper, NAMESPACE + "getInternalIdByExternalIds", "key", "value",
                ImmutableSet.copyOf(externalIds), IbatisDAOUtil.OBJECTS_TO_IBATIS_LIST);
    }

    @Override
    public String getExternalId(final EntityId internalId) {
        return (String) IbatisDAOUtil.wrappedQueryForObject(this._sqlMapper, NAMESPACE + "getExternalIdByInternalId", internalId);
    }

}
