/*
 * Thin persistence layer over UserGroupMapper. Each method forwards its arguments to the mapper
 * statement with the same purpose, and the upsert unpacks a UserGroup into the scalar parameters
 * that the mapper's SQL binds.
 */
package de.braretix.onx.usergroup.integration.persistence;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class UserGroupDAO {

  private final UserGroupMapper _userGroupMapper;

  public UserGroupDAO(final UserGroupMapper userGroupMapper) {
    _userGroupMapper = userGroupMapper;
  }

  /**
   * Returns null when no row has this id, because a MyBatis single-row select yields null for an
   * empty result.
   */
  public UserGroup findUserGroup(final UserGroupId userGroupId) {
    return _userGroupMapper.getUserGroupById(userGroupId);
  }

  public void upsertUserGroup(final UserGroup group) {
    _userGroupMapper.upsertUserGroup(group.getGroupId(), group.getName(), group.getTenantId(),
                                     group.getIsAllTenantUsersGroup());
  }

  public void deleteUserGroup(final UserGroupId groupId) {
    _userGroupMapper.deleteUserGroup(groupId);
  }

  /**
   * A person who is in several of the given groups appears once, since the result is a Set.
   */
  public Set<PersonId> getUserGroupMembers(final Set<UserGroupId> userGroupIds) {
    return _userGroupMapper.getUserGroupMembers(userGroupIds);
  }

  public void insertUserGroupMember(final UserGroupId groupId, final PersonId personId) {
    _userGroupMapper.insertUserGroupMember(groupId, personId);
  }

  public void deleteUserGroupMember(final UserGroupId groupId, final PersonId personId) {
    _userGroupMapper.deleteUserGroupMember(groupId, personId);
  }
}
