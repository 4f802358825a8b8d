/*
 * Records in the database which people's Jabber contacts still need syncing. Each method builds a
 * statement id from the JabberContactSync namespace prefix plus a name, and runs it through the
 * shared IbatisDAOUtil helpers. Marking people unsynced is done with deletes, marking them in
 * progress with an insert and marking them synced with an update, so each person's sync state
 * lives in rows that these statements remove, add and change. Id sets go through the partitioned
 * helpers together with a converter that builds the iBATIS parameter list.
 */
package de.braretix.onx.chat.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableSet;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.chat.integration.persistence.JabberContactSyncDAO;
import de.braretix.onx.common.shared.model.PersonId;

import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("jabberContactSyncDAO")
public class IbatisJabberContactSyncDAO implements JabberContactSyncDAO {
  private static final String NAMESPACE = "JabberContactSync.";

  @Autowired
  @Qualifier("sqlMapClient")
  private SqlMapClient _sqlMapper;

  @Override
  public ImmutableSet<PersonId> getUnsyncedProfiles(final int limit) {
    // Reads from offset 0 and returns at most limit rows. ImmutableSet.copyOf then drops duplicate
    // ids and keeps the order in which they were first seen.
    final List<PersonId> result = IbatisDAOUtil.wrappedQueryForList(_sqlMapper, NAMESPACE + "getUnsyncedProfiles", null, 0, limit);
    return ImmutableSet.copyOf(result);
  }

  @Override
  public void markUnsynced(final Set<PersonId> ids) {
    // Unsynced is expressed as a delete, so a person with no row counts as unsynced. The ids go
    // through IDS_TO_IBATIS_LIST.
    IbatisDAOUtil.wrappedPartitionDelete(_sqlMapper, NAMESPACE + "markUnsynced", ids, IbatisDAOUtil.IDS_TO_IBATIS_LIST);
  }

  @Override
  public void markEverybodyUnsynced() {
    IbatisDAOUtil.wrappedDelete(_sqlMapper, NAMESPACE + "markEverybodyUnsynced", null);
  }

  @Override
  public void markInProgress(final Set<PersonId> ids) {
    // Uses OBJECTS_TO_IBATIS_LIST, unlike the id converter that the delete and the update use,
    // because this statement inserts rows.
    IbatisDAOUtil.wrappedPartitionInsert(_sqlMapper, NAMESPACE + "markInProgress", ids, IbatisDAOUtil.OBJECTS_TO_IBATIS_LIST);
  }

  @Override
  public void markSynced(final Set<PersonId> ids) {
    IbatisDAOUtil.wrappedPartitionUpdate(_sqlMapper, NAMESPACE + "markSynced", ids, IbatisDAOUtil.IDS_TO_IBATIS_LIST);
  }
}
