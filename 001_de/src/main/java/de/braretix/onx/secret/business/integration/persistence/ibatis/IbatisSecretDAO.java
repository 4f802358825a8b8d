/*
 * Implements the secret store on iBATIS. Each method runs a statement from the "Secret." namespace
 * through the injected SqlMapClient, using the shared IbatisDAOUtil helpers. loadAll turns the
 * result rows into a map that takes its keys from the "key" column and its values from the "value"
 * column. insert passes both values as a two-entry parameter map.
 */
package de.braretix.onx.secret.business.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.integration.persistence.SecretDAO;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

@Repository
public class IbatisSecretDAO implements SecretDAO {

    private static final String NAMESPACE = "Secret.";

    private final SqlMapClient _sqlMapClient;

    @Autowired
    @ParametersAreNonnullByDefault
    public IbatisSecretDAO(@Qualifier("sqlMapClient") SqlMapClient sqlMapClient) {
        _sqlMapClient = sqlMapClient;
    }

    @Override
    public ImmutableMap<SecretKeyName, String> loadAll() {
        // Guava's ImmutableMap.copyOf throws on a null key or value, so a row with an empty column
        // fails here and no partial map is returned.
        return ImmutableMap.copyOf(IbatisDAOUtil.wrappedQueryForMap(_sqlMapClient, NAMESPACE + "loadAll", null, "key", "value"));
    }

    @Override
    public void insert(SecretKeyName key, String value) {
        // ImmutableMap.of also throws on null, so both arguments must be present before the
        // statement runs. The map keys name the parameters handed to the mapped insert.
        IbatisDAOUtil.wrappedInsert(_sqlMapClient, NAMESPACE + "insert", ImmutableMap.of("key", key, "value", value));

    }

    @VisibleForTesting
    void deleteAllForTest() {
        IbatisDAOUtil.wrappedDelete(_sqlMapClient, NAMESPACE + "deletAllForTest");
    }

}
