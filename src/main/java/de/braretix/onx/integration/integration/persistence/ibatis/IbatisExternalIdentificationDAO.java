/*
 * iBATIS implementation of the external identification DAO. Each method names a statement under
 * the ExternalIdentification namespace and passes its parameters through IbatisDAOUtil, as a map
 * or as a row object. The SQL itself sits in the SQL map behind those statement ids.
 */
package de.braretix.onx.integration.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.integration.integration.persistence.ExternalIdentificationDAO;
import de.braretix.onx.integration.shared.model.DBExternalIdentification;
import de.braretix.onx.integration.shared.model.ExternalPersonId;
import de.braretix.onx.integration.shared.model.ExternalSystemId;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class IbatisExternalIdentificationDAO implements ExternalIdentificationDAO {

    /**
     * Prefix for statement ids: for example NAMESPACE + "getPersonId" gives
     * "ExternalIdentification.getPersonId", and the trailing dot is what separates the two parts.
     */
    private static final String NAMESPACE = "ExternalIdentification.";

    @Autowired
    @Qualifier("sqlMapClient")
    private SqlMapClient _sqlMapper;

    @Override
    public PersonId getPersonId(final ExternalPersonId externalPersonId, final ExternalSystemId systemId) {
        // Guava's ImmutableMap.of throws NullPointerException on a null value, so a null id fails
        // here before any query runs; the same holds for the other map-based calls below.
        return IbatisDAOUtil.<PersonId>wrappedQueryForObject(_sqlMapper, NAMESPACE + "getPersonId",
                ImmutableMap.<Object, Object>of("externalId", externalPersonId, "systemId", systemId));
    }

	@Override
	public ExternalPersonId getExternalPersonId(final PersonId personId, final ExternalSystemId systemId) {
		return IbatisDAOUtil.<ExternalPersonId>wrappedQueryForObject(_sqlMapper, NAMESPACE + "getExternalPersonId",
				ImmutableMap.<Object, Object>of("personId", personId, "systemId", systemId));
	}

	@Override
	public Map<PersonId, ExternalPersonId> getExternalPersonIds(final List<PersonId> personIds, final ExternalSystemId systemId) {
		// An empty list returns an empty map without touching the database.
		if (personIds.isEmpty()) {
			return Collections.emptyMap();
		}
		// The ids are copied into a set, so duplicates are queried once: [p1, p1, p2] becomes {p1,
		// p2}. Result rows are mapped from the personId column to the externalPersonId column. The
		// parameter function puts the ids under "personIds" next to the fixed "systemId".
		return IbatisDAOUtil.wrappedPartitionQueryForMap(_sqlMapper, NAMESPACE + "getExternalPersonIds",	"personId",
                "externalPersonId", ImmutableSet.copyOf(personIds),
                IbatisDAOUtil.<PersonId>createParameterFunctionForIdsWithMapData("personIds", ImmutableMap.<String, Object>of("systemId", systemId)));
	}

	@Override
	public void insertExternalIdentification(final PersonId personId, final ExternalPersonId externalPersonId,
	        final ExternalSystemId systemId) {
		// Unlike the other statements, the three values go in as one DBExternalIdentification row
		// object rather than a parameter map.
		IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + "insertExternalIdentification",
		        new DBExternalIdentification(personId, externalPersonId, systemId));
	}

	@Override
	public void removeExternalIdentification(final PersonId personId, final ExternalSystemId systemId) {
		IbatisDAOUtil.wrappedDelete(_sqlMapper, NAMESPACE + "deleteExternalIdentification",
		        ImmutableMap.<Object, Object>of("personId", personId, "systemId", systemId));
	}
}
