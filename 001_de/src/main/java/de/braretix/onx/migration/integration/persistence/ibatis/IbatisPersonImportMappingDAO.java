package de.braretix.onx.migration.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Required;

/**
 * Stores person ids against usernames in lowercase, together with the time of the last imported
 * changes.
 */
public class IbatisPersonImportMappingDAO implements PersonImportMappingDAO {

    private static final String NAMESPACE = "PersonImportMapping.";
    private SqlMapClient _sqlMapper;


    @Required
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
    public void removeIdMapping(final PersonId personId) {
        IbatisDAOUtil.wrappedDelete(this._sqlMapper, NAMESPACE + "deleteUsernameByPersonId", personId);
    }

    @Override
    public void removeIdMapping(final String externalId) {
        IbatisDAOUtil.wrappedDelete(this._sqlMapper, NAMESPACE + "deleteMappingByExternalId", externalId);
    }

    @Override
    public String getExternalId(final PersonId personId) {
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
    public Map<String, PersonId> getInternalIds(final Iterable<String> externalPersonIds) {
        // Copying into a set drops duplicate ids before the partitioned query. Result rows are
        // read from the columns "key" and "value".
        return IbatisDAOUtil.wrappedPartitionQueryForMap(this._sqlMapper, NAMESPACE + "getPersonIdsByUsernames", "key", "value",
                ImmutableSet.copyOf(externalPersonIds), IbatisDAOUtil.OBJECTS_TO_IBATIS_LIST);
    }

    @Override
    public Date getImportDate(final PersonId internalId) {
        return (Date) IbatisDAOUtil.wrappedQueryForObject(this._sqlMapper, NAMESPACE + "getImportDate", internalId);
    }

    @Override
    public ImmutableMap<PersonId, String> getExternalIds(final Set<PersonId> personIds) {
        return IbatisDAOUtil.wrappedPartitionQueryForMap(this._sqlMapper, NAMESPACE + "getExternalIdsByPersonIds", "key", "value",
                personIds, IbatisDAOUtil.OBJECTS_TO_IBATIS_LIST);
    }

    @Override
    public Map<String, PersonId> getAllMappings() {
        // Takes no parameter and returns every stored mapping.
        return IbatisDAOUtil.wrappedQueryForMap(this._sqlMapper, NAMESPACE + "getAllMappings", null, "key", "value");
    }

}
