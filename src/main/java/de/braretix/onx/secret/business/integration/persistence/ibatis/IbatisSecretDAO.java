/*
 * Implements SecretDAO with iBatis statements in the Secret namespace. loadAll runs a mapped query
 * and builds a map keyed by the key column, with the value column as the value. insert passes the
 * name and the value as named parameters.
 */
package de.braretix.onx.secret.business.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.integration.persistence.SecretDAO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

@Repository
public class IbatisSecretDAO implements SecretDAO {

  private static final String NAMESPACE = "Secret.";

  private final SqlMapClient _sqlMapClient;

  @Autowired
  public IbatisSecretDAO(@Qualifier("sqlMapClient") final SqlMapClient sqlMapClient) {
    _sqlMapClient = sqlMapClient;
  }

  @Override
  public ImmutableMap<SecretKeyName, String> loadAll() {
    // ImmutableMap.copyOf rejects null keys and values, so a row with a null column makes loading
    // fail.
    return ImmutableMap.copyOf(IbatisDAOUtil.wrappedQueryForMap(_sqlMapClient, NAMESPACE + "loadAll", null, "key", "value"));
  }

  @Override
  public void insert(final SecretKeyName key, final String value) {
    IbatisDAOUtil.wrappedInsert(_sqlMapClient, NAMESPACE + "insert", ImmutableMap.of("key", key, "value", value));
  }

  /**
   * Visible for tests only; it runs the namespace's delete statement without parameters.
   */
  @VisibleForTesting
  void deleteAllForTest() {
    IbatisDAOUtil.wrappedDelete(_sqlMapClient, NAMESPACE + "deletAllForTest");
  }

}
