/*
 * Stores temporary Jabber passwords keyed by person and chat user type, and expiring passwords for
 * chat system users keyed by username and server. Every method packs its arguments into an
 * ImmutableMap whose keys must match the parameter names in the JabberTemporaryPassword sql map,
 * then calls one IbatisDAOUtil helper with namespace plus statement name. The injected Clock is
 * read only to stamp modifyAt on system-user writes. updateChatSystemUserPassword reports whether
 * any row changed, and insertChatSystemUserPassword is the matching insert path.
 */
package de.braretix.onx.chat.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableMap;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.chat.integration.persistence.JabberTemporaryPasswordDAO;
import de.braretix.onx.chat.integration.persistence.ibatis.model.ExpiringChatSystemUserPasswordIbatisModel;
import de.braretix.onx.chat.shared.model.ChatUserType;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.toolbox.clock.Clock;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class IbatisJabberTemporaryPasswordDAO implements JabberTemporaryPasswordDAO {
  private static final String NAMESPACE = "JabberTemporaryPassword.";

  @Autowired
  private Clock _clock;

  @Autowired
  @Qualifier("sqlMapClient")
  private SqlMapClient _sqlMapper;

  @Override
  public String getByPersonIdAndType(PersonId id, ChatUserType type) {
    // The keys must match the property names in the getPassword statement. ImmutableMap.of rejects
    // null values, so a null id or type fails here with a NullPointerException before any query
    // runs.
    final ImmutableMap<String, ?> params = ImmutableMap.of("personId", id,
                                                           "type", type);
    // The statement has to yield a value mapped to String. Any other result type fails on this
    // cast with a ClassCastException.
    return (String) IbatisDAOUtil.wrappedQueryForObject(_sqlMapper, NAMESPACE + "getPassword", params);
  }

  @Override
  public void deleteByPersonIdAndType(PersonId id, ChatUserType type) {
    final ImmutableMap<String, ?> params = ImmutableMap.of("personId", id,
                                                           "type", type);
    // Removes the stored rows that match both this person and this type.
    IbatisDAOUtil.wrappedDelete(_sqlMapper, NAMESPACE + "deletePasswords", params);
  }

  @Override
  public void tryInsert(PersonId id, ChatUserType type, String password, DateTime validTo) {
    // password and validTo must be non-null as well, because ImmutableMap.of rejects null values.
    // The expiry is passed under the key validUntil, not validTo.
    final ImmutableMap<String, ?> params = ImmutableMap.of("personId", id,
                                                           "type", type,
                                                           "password", password,
                                                           "validUntil", validTo);
    IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + "insertPassword", params);
  }

  @Override
  public void update(PersonId id, ChatUserType type, String password, DateTime validTo) {
    final ImmutableMap<String, ?> params = ImmutableMap.of("personId", id,
                                                           "type", type,
                                                           "password", password,
                                                           "validUntil", validTo);
    IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + "updatePassword", params);
  }

  @Override
  public ExpiringChatSystemUserPasswordIbatisModel getChatSystemUserPassword(String username, String server) {
    final ImmutableMap<String, ?> params = ImmutableMap.of("username", username,
                                                           "server", server);
    // Returns the model built by the sql map's result mapping, which carries the password and its
    // expiry date.
    return (ExpiringChatSystemUserPasswordIbatisModel) IbatisDAOUtil.wrappedQueryForObject(_sqlMapper, NAMESPACE + "getChatSystemUserPassword", params);
  }

  @Override
  public void insertChatSystemUserPassword(String username, String server, String password, DateTime validUntil) {
    // modifyAt comes from the injected Clock at call time rather than from the caller, so the
    // stamp follows whichever Clock is wired in.
    final ImmutableMap<String, ?> params = ImmutableMap.of("username", username,
                                                           "server", server,
                                                           "password", password,
                                                           "validUntil", validUntil,
                                                           "modifyAt", _clock.now());
    IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + "insertChatSystemUserPassword", params);
  }

  @Override
  public boolean updateChatSystemUserPassword(String username, String server, String password, DateTime validUntil) {
    final ImmutableMap<String, ?> params = ImmutableMap.of("username", username,
                                                           "server", server,
                                                           "password", password,
                                                           "validUntil", validUntil,
                                                           "modifyAt", _clock.now());
    // The helper returns the number of rows the update changed.
    final int numUpdated = IbatisDAOUtil.wrappedUpdate(_sqlMapper, NAMESPACE + "updateChatSystemUserPassword", params);
    // A count of zero means no row matched this username and server. For example, 1 gives true and
    // 0 gives false, and on false the caller can insert instead.
    return numUpdated > 0;
  }
}
