/*
 * Records a backup of a person tied to a delete action by running the createPersonBackup insert
 * with both ids as parameters.
 */
package de.braretix.onx.person.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableMap;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.deletion.model.DeleteActionId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.integration.persistence.PersonBackupDAO;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class IbatisPersonBackupDAO implements PersonBackupDAO {
  private static final String NAMESPACE = "PersonBackup.";
  /**
   * Injected by field rather than constructor, so the mapper stays null if the class is built
   * outside Spring.
   */
  @Autowired
  @Qualifier("sqlMapClient")
  private SqlMapClient _sqlMapper;

  @Override
  public void createBackup(final PersonId personId, final DeleteActionId deleteActionId) {
    // Keys personId and deleteActionId must match the placeholders of the mapped insert.
    final Map<String, ?> params = ImmutableMap.of("personId", personId,
        "deleteActionId", deleteActionId);
    IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + "createPersonBackup", params);
  }
}
