/*
 * Applies user group changes to storage through UserGroupDAO. Group upserts go straight to the DAO
 * as one statement. Deletions and membership batches run inside a TransactionHelper callback, so
 * every pair of a batch shares one transaction. Membership batches arrive as multimaps from a
 * group id to person ids, and an empty batch returns before any transaction is opened.
 */
package de.braretix.onx.usergroup;

import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.usergroup.integration.persistence.UserGroupDAO;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Facade for user group operations; removals and membership changes each run in a single transaction.
 */
@Service
public class UserGroupService {

  private final UserGroupDAO _userGroupDAO;
  private final TransactionHelper _transactionHelper;

  @Autowired
  public UserGroupService(final TransactionHelper transactionHelper, final UserGroupDAO userGroupDAO) {
    _transactionHelper = transactionHelper;
    _userGroupDAO = userGroupDAO;
  }

  public void addOrUpdateUserGroup(final UserGroup userGroup) {
    _userGroupDAO.upsertUserGroup(userGroup);
  }

  public void removeUserGroup(final UserGroupId userGroupId) {
    _transactionHelper.doInTransactionWithoutResult(status -> _userGroupDAO.deleteUserGroup(userGroupId));
  }

  /**
   * Each (group, person) entry of the multimap becomes one insert call; a group with three persons
   * gives three calls, all inside the same transaction callback.
   */
  public void addUserGroupMemberships(final ImmutableSetMultimap<UserGroupId, PersonId> membersToAdd) {
    if (membersToAdd.isEmpty()) {
      return;
    }
    _transactionHelper.doInTransactionWithoutResult(status -> membersToAdd.forEach(_userGroupDAO::insertUserGroupMember));
  }

  public void removeUserGroupMemberships(final ImmutableSetMultimap<UserGroupId, PersonId> membersToRemove) {
    if (membersToRemove.isEmpty()) {
      return;
    }
    _transactionHelper.doInTransactionWithoutResult(status -> membersToRemove.forEach(_userGroupDAO::deleteUserGroupMember));
  }
}
