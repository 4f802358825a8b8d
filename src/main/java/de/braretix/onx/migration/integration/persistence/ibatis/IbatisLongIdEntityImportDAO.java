/*
 * Reads and writes a two-way mapping between internal EntityId values and numeric external ids
 * through iBATIS statements. Each statement id is the namespace prefix plus a fixed statement
 * name, and the prefix defaults to "EntityImport." until setNamespace replaces it. The SQL client
 * has no default, so setSqlMapper must be called before any mapping method.
 */
package de.braretix.onx.migration.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableMap;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.migration.integration.persistence.EntityImportDAO;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nonnull;


public class IbatisLongIdEntityImportDAO implements EntityImportDAO<Long> {
    
    protected String _namespace = "EntityImport.";
    protected SqlMapClient _sqlMapper;

    public void setNamespace(@Nonnull String namespace) {
        // The dot is appended here, so pass the bare name: "PersonImport" yields statement ids
        // such as "PersonImport.insertExternalAndInternalId", while passing "PersonImport." would
        // yield "PersonImport..insertExternalAndInternalId".
        this._namespace = namespace + ".";
    }

    public void setSqlMapper(@Nonnull SqlMapClient sqlMapper) {
        this._sqlMapper = sqlMapper;
    }

    @Override
    public void insertIdMapping(EntityId entityId, Long externalId) {
        IbatisDAOUtil.wrappedInsert(this._sqlMapper, this._namespace + "insertExternalAndInternalId",
            ImmutableMap.of("internalId", entityId, "externalId", externalId));
    }

    @Override
    public EntityId getInternalId(Long externalId) {
        return (EntityId) IbatisDAOUtil.wrappedQueryForObject(this._sqlMapper, this._namespace + "getInternalIdByExternalId", externalId);
    }

    @Override
    public Map<Long, EntityId> getInternalIds(Collection<Long> externalIds) {
        // The ids go in as a list under the "externalIds" parameter, and each returned row becomes
        // one map entry, with its "key" column as the key and its "value" column as the value.
        return IbatisDAOUtil.wrappedQueryForMap(this._sqlMapper, this._namespace + "getInternalIdByExternalIds",
            ImmutableMap.of("externalIds", IbatisDAOUtil.toIbatisList(externalIds)), "key", "value");
    }

    @Override
    public Long getExternalId(EntityId internalId) {
        return (Long) IbatisDAOUtil.wrappedQueryForObject(this._sqlMapper, this._namespace + "getExternalIdByInternalId", internalId);
    }
    
}
